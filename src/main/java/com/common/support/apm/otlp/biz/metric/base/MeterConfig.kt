/*
 * Declares an empty class with no properties or methods.
 */
package com.common.support.apm.otlp.biz.metric.base

class MeterConfig
