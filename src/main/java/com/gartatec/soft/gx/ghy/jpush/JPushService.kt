/*
 * Declares a JPush common service subclass that adds no behaviour.
 */
package com.gartatec.soft.gx.ghy.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
