package com.lanmenix.feedback; public class AdviceActivity extends com.lanmenix.easytong.BaseActivity {}
