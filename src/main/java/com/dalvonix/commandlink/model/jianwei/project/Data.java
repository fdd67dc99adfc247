/*
 * Holds two lists: project names as plain strings and ProjectTypeList entries. Both stay null
 * until set, and the setters store the caller's list itself rather than a copy.
 */
package com.dalvonix.commandlink.model.jianwei.project;

import java.util.List;

public class Data {

    private List<String> projectList;
    private List<ProjectTypeList> projectTypeList;

    public void setProjectList(List<String> projectList) {
        this.projectList = projectList;
    }

    public List<String> getProjectList() {
        return projectList;
    }

    public void setProjectTypeList(List<ProjectTypeList> projectTypeList) {
        this.projectTypeList = projectTypeList;
    }

    public List<ProjectTypeList> getProjectTypeList() {
        return projectTypeList;
    }
}
