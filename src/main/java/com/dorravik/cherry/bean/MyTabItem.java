/*
 * Plain holder for one tab: a label text and three int icons for focused, unfocused and normal
 * states.
 */
package com.dorravik.cherry.bean;

public class MyTabItem {
    /**
     * The icon ints start at 0 and are stored as given; nothing here checks them or picks one by
     * focus state.
     */
    private int TabItemFocusIcon;
    private String TabItemText;
    private int TabItemUnFocusIcon;

    private int TabItemNormalIcon;

    public int getTabItemFocusIcon() {
        return TabItemFocusIcon;
    }

    public int getTabItemNormalIcon() {
        return TabItemNormalIcon;
    }

    public String getTabItemText() {
        return TabItemText;
    }

    public int getTabItemUnFocusIcon() {
        return TabItemUnFocusIcon;
    }

    public void setTabItemFocusIcon(int tabItemFocusIcon) {
        TabItemFocusIcon = tabItemFocusIcon;
    }

    public void setTabItemNormalIcon(int tabItemNormalIcon) {
        TabItemNormalIcon = tabItemNormalIcon;
    }

    public void setTabItemText(String tabItemText) {
        TabItemText = tabItemText;
    }

    public void setTabItemUnFocusIcon(int tabItemUnFocusIcon) {
        TabItemUnFocusIcon = tabItemUnFocusIcon;
    }
}
