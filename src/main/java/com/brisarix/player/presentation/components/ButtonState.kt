/*
 * Two states a button can be in, pressed or idle.
 */
package com.brisarix.player.presentation.components

enum class ButtonState { Pressed, Idle }
