/*
 * Event carrying an event ID, an optional payload and an integer type. Each constructor sets a
 * different subset, and unset fields stay 0 or null.
 */
package com.gartatec.soft.gx.ghy.model

class EventType {
    //事件ID
    var eventType = 0

    //事件值
    var data: Any? = null
    var type = 0

    constructor(eventType: Int) {
        this.eventType = eventType
    }

    constructor(eventType: Int, data: Any?) {
        this.eventType = eventType
        this.data = data
    }

    constructor(eventType: Int, type: Int) {
        this.eventType = eventType
        this.type = type
    }

    constructor(eventType: Int, data: Any?, type: Int) {
        this.eventType = eventType
        this.data = data
        this.type = type
    }
}
