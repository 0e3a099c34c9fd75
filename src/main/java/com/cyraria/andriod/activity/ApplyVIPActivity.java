package com.cyraria.andriod.activity;

/**
 * 贵宾卡申请：主页标签里登记的名字，申请页面即 UserVipApplyActivity
 */
public class ApplyVIPActivity extends UserVipApplyActivity {
}
