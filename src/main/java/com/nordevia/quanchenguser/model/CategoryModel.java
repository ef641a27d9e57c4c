/*
 * A category that adds a list of child categories to the fields it inherits from
 * CategoryChildModel, giving a two-level tree.
 */
package com.nordevia.quanchenguser.model;

import java.util.List;

public class CategoryModel extends CategoryChildModel {
    /**
     * This stays null until set, and the setter keeps the caller's list reference.
     */
    private List<CategoryChildModel>childModelList;

    public List<CategoryChildModel> getChildModelList() {
        return childModelList;
    }

    public void setChildModelList(List<CategoryChildModel> childModelList) {
        this.childModelList = childModelList;
    }
}
