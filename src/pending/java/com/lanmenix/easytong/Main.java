package com.lanmenix.easytong; public class Main extends BaseActivity {}
