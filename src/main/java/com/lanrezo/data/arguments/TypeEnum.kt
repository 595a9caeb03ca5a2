/*
 * The constant names are lowercase, so valueOf must be given exactly callIn or callOut.
 */
package com.lanrezo.data.arguments

enum class TypeEnum { callIn, callOut }
