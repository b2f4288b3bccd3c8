/*
 * Plain holder filled through its setters; icons stays 0, which is no resource, until setIcons is
 * called.
 */
package to.lookup.lookupto.views.model;

/**
 * One row of a menu list: its title and its icon's drawable resource.
 */
public class NavDrawerItem {

    private String title;
    private int icons;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcons() {
        return icons;
    }

    public void setIcons(int icons) {
        this.icons = icons;
    }
}
