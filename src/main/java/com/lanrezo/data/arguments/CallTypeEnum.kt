/*
 * Single-constant call kind; HomeIndexContent passes private_ to CallArguments.
 */
package com.lanrezo.data.arguments

enum class CallTypeEnum { private_ }
