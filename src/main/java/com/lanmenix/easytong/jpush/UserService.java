/*
 * Empty JCommonService subclass; all behaviour comes from the JPush base service.
 */
package com.lanmenix.easytong.jpush;

import cn.jpush.android.service.JCommonService;

public class UserService extends JCommonService {
}
