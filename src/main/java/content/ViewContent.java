/*
 * An abstract content holder with one listener slot for change notices.
 */
package content;

public abstract class ViewContent {

    public ContentListener listener;
}
