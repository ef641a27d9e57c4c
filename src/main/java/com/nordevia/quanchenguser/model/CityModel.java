/*
 * A city that extends DistrictModel with a list of child districts, forming a city-to-district
 * tree.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;
import java.util.List;

/**
 * 城市实体类
 */
public class CityModel extends DistrictModel  implements Serializable {

    /**
     * This stays null until set, and the setter stores the caller's list as given.
     */
    private List<DistrictModel> child;

    public List<DistrictModel> getChild() {
        return child;
    }

    public void setChild(List<DistrictModel> child) {
        this.child = child;
    }
}
