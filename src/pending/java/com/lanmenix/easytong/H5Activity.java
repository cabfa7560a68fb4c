package com.lanmenix.easytong; public class H5Activity extends BaseActivity {}
