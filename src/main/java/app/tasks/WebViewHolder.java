/*
 * An abstract holder of a web view's content, source view, shown popup and pending open.
 */
package app.tasks;

import content.ViewContent;

public abstract class WebViewHolder {

    public ViewContent content;
    public Object sourceView;
    public PopupController shownPopup;
    public Object pendingOpen;
}
