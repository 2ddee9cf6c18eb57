/*
 * A plain holder filled through setters. The ration list is stored as given without a copy and
 * stays null until set.
 */
package com.raldanix.sdk.Bean;

import java.util.List;

/**
 * One ad position (its markId, e.g. "5-1") and the rations that serve it.
 */
public class ADPlatform {
    private String name;
    private List<Ration> rationList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Ration> getRationList() {
        return rationList;
    }

    public void setRationList(List<Ration> rationList) {
        this.rationList = rationList;
    }
}
