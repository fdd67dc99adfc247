package com.dalvonix.commandlink.flowdocument.model;

import java.io.Serializable;
import java.util.List;

/**
 * One level of a flow document at a stage (levelcode): its name and its flow items.
 */
public class FlowLevel implements Serializable {
    private String levelName;
    private List<FlowItem> flowItems;

    public String getLevelName() {
        return levelName;
    }

    public List<FlowItem> getFlowItems() {
        return flowItems;
    }
}
