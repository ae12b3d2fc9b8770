package com.cynono.face.recognition.data;

/**
 * Event-id constants shared with the SDK's event manager (the face-verification screens post ids
 * 18001-18205 directly).
 */
public interface IEventConstants {
}
