package com.dalvonix.commandlink.mail.view;

import com.dalvonix.commandlink.base.BaseActivity;

/**
 * 邮箱添加员工名单
 */

public class AddMailEmpActivity extends BaseActivity{
}
