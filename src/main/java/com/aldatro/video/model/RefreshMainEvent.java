/*
 * Empty event marked Serializable, so it can go where serializable objects are required.
 */
package com.aldatro.video.model;

import java.io.Serializable;

public class RefreshMainEvent extends BaseEvent implements Serializable {
}
