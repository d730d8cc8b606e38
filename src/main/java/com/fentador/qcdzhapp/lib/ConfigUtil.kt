/*
 * Keeps a lazily created shared instance plus app-wide host, projectName and areaCode values,
 * which callers must assign before reading, and combines host and projectName into fullUrl.
 */
package com.fentador.qcdzhapp.lib

import androidx.lifecycle.LifecycleOwner

import com.fentador.qcdzhapp.bean.Config

import java.io.File

import kotlin.jvm.JvmStatic

class ConfigUtil {

    suspend fun initConfig(owner: LifecycleOwner) {
    }

    /**
     * Joins the declared field names of Config with commas, in the order reflection returns them;
     * if an exception is thrown, it returns the names gathered so far.
     */
    private fun getConfigKeys(): String {
        val builder = StringBuilder()
        try {
            val fields = Config().javaClass.declaredFields
            for (i in fields.indices) {
                val field = fields[i]
                field.isAccessible = true
                if (i != 0) builder.append(",")
                builder.append(field.name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    companion object {
        @JvmStatic
        @get:JvmName("util")
        val util: ConfigUtil by lazy { ConfigUtil() }

        lateinit var host: String
        lateinit var projectName: String
        lateinit var areaCode: String

        /**
         * Reading this before host and projectName are assigned throws
         * UninitializedPropertyAccessException.
         */
        val fullUrl: String
            get() = "$host${File.separator}$projectName"
    }
}
