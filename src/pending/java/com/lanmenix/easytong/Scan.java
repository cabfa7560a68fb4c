package com.lanmenix.easytong; public class Scan extends BaseActivity {}
