/*
 * Relays a captured keyboard result to the player: it either runs the player's access$3300 step or
 * forwards the text, then signals closure when state is 1.
 */
package com.unity3d.player;

final class UnityPlayer$11 extends UnityPlayer.d_2
{
  final UnityPlayer player;
  final boolean flag;
  final String inputString;
  final int state;

  UnityPlayer$11(UnityPlayer player, boolean flag, String inputString, int state)
  {
    // Binds the inner superclass to this player instance.
    player.super((byte)0);
    this.player = player;
    this.flag = flag;
    this.inputString = inputString;
    this.state = state;
  }
  
  @Override
  public final void a()
  {
    // When flag is set, inputString is ignored, even if it is non-null.
    if (this.flag) {
      UnityPlayer.access$3300(this.player);
    } else if (this.inputString != null) {
      this.player.nativeSetInputString(this.inputString);
    }
    // state 1 tells the native side that the soft keyboard was closed
    if (this.state == 1) {
      this.player.nativeSoftInputClosed();
    }
  }
}
