/*
 * Subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.raldevan.app.push;

import cn.jpush.android.service.JCommonService;

public class RaldevanJPushService extends JCommonService {
}
