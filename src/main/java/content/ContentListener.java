/*
 * Called with the ViewContent whose content has just changed.
 */
package content;

public interface ContentListener {

    void onContentChanged(ViewContent content);
}
