package com.galrilor.camera.jiaoshe.bean

/** The answer of attribution/getOdSettings; no field of it is read. */
class OdSettingBean
