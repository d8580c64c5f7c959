// Stand-in for the game's SoundManager (not the game): there is no audio device, so it only counts.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private int played;

    public void play(SimpleSoundInstance sound) { played++; }

    public int played() { return played; }
}
