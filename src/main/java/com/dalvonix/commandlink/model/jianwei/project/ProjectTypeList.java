package com.dalvonix.commandlink.model.jianwei.project;

/**
 * An entry of Data.projectTypeList (no caller reads its fields).
 */
public class ProjectTypeList {
}
