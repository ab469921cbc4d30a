/*
 * Holds a menu entry's name, image path and two flags, set together by the constructor and left
 * public for direct reads and writes.
 */
package com.app.selmeren.model;

public class DrawerListViewMenuModel {
    public DrawerListViewMenuModel(String menuName, String imagePath, boolean isGroup, boolean hasChildren) {
        this.menuName = menuName;
        this.imagePath = imagePath;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
    }

    public String menuName;
    public String imagePath;
    public boolean isGroup;
    public boolean hasChildren;

}
