package com.lanmenix.easytong; public class AccountLogin extends BaseActivity {}
