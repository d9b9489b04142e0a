/*
 * Build type and flavor names; BUILD_TYPE_RELEASE is the default buildType of Module.install.
 */
@file:JvmName("ModuleKt")

package ai.rrr.rwp.base

/**
 * 打包类型与渠道常量
 */
const val FLAVOR_DEV = "dev"
const val BUILD_TYPE_DEBUG = "debug"
const val BUILD_TYPE_RELEASE = "release"
const val FLAVOR_NORMAL = "normal"
