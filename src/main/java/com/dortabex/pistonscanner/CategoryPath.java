/*
 * Holds a category path of two enum levels and a text third level. getFullPath joins their display
 * names with " > "; a null level1 or level2 throws there.
 */
package com.dortabex.pistonscanner;

public class CategoryPath {
    private final RedstoneCategory.CategoryLevel1 level1;
    private final RedstoneCategory.CategoryLevel2 level2;
    private final String level3;

    public CategoryPath(RedstoneCategory.CategoryLevel1 l1, RedstoneCategory.CategoryLevel2 l2, String l3) {
        this.level1 = l1;
        this.level2 = l2;
        this.level3 = l3;
    }

    public RedstoneCategory.CategoryLevel1 getLevel1() { return level1; }
    public RedstoneCategory.CategoryLevel2 getLevel2() { return level2; }
    public String getLevel3() { return level3; }

    public String getFullPath() {
        return level1.getDisplayName() + " > " + level2.getDisplayName() + " > " + level3;
    }
}
