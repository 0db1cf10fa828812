// Stand-in for the hybrid runtime's page stack (engine, not available here): the pages of one
// app, the current one on top; pages come from the app's manifest router, urls open a web page.
package org.brivirel.render;

import org.brivirel.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageManager {
    private final AppInfo appInfo;
    private final List<Page> pages = new ArrayList<>();

    public PageManager(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /** A uri "/Name" or "Name" names the manifest page Name; params are not kept here. */
    public Page buildPage(String uri, Map<String, String> params) throws PageNotFoundException {
        String name = uri.startsWith("/") ? uri.substring(1) : uri;
        if (!appInfo.hasPage(name)) {
            throw new PageNotFoundException("page not found: " + uri);
        }
        return new Page(name, "/" + name);
    }

    public void push(Page page) {
        pages.add(page);
    }

    /** Drops the current page unless it is the last one. */
    public boolean back() {
        if (pages.size() < 2) {
            return false;
        }
        pages.remove(pages.size() - 1);
        return true;
    }

    public void replace(Page page) {
        if (!pages.isEmpty()) {
            pages.remove(pages.size() - 1);
        }
        pages.add(page);
    }

    /** Clears the history: only the current page stays. */
    public void clear() {
        if (pages.size() > 1) {
            pages.subList(0, pages.size() - 1).clear();
        }
    }

    public void loadUrl(String url, Map<String, String> params) {
        push(new Page("webview", url));
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getCurrIndex() {
        return pages.size() - 1;
    }

    public Page getCurrPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }
}
