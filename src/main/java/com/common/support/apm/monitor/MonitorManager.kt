/*
 * Holds no state or behaviour; each engine simply creates one.
 */
package com.common.support.apm.monitor

class MonitorManager
