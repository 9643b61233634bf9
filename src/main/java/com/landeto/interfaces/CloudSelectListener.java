package com.landeto.interfaces;

import cloud.CloudAppEntry;

/**
 * The listener interface for receiving cloudSelect events.
 * The class that is interested in processing a cloudSelect
 * event implements this interface. When the cloudSelect event
 * occurs, that object's appropriate method is invoked.
 */
public interface CloudSelectListener {

    /**
     * On cloud selected.
     *
     * @param cloud the cloud
     */
    void onCloudSelected(CloudAppEntry cloud);
}
