/*
 * Empty subclass of BaseEvent that adds no fields, so only its type carries meaning.
 */
package com.aldatro.video.model;

public class ItemViewLayoutChangeEvent extends BaseEvent {

}
