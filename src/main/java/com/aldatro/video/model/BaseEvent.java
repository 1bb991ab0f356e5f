package com.aldatro.video.model;

/**
 * Base type of the events posted on the EventBus; subscribers take a BaseEvent and tell the kinds
 * apart by their class.
 */
public class BaseEvent {
}
