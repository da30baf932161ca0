package com.yj.led.eventBus

/**
 * EventBus payload: t is the value (a command string or a reply value), tag the EventTag code and
 * type the sub-command. The one-argument form carries only t, with tag and type 0.
 */
class BaseEvent<T>(val t: T, val tag: Int = 0, val type: Int = 0)
