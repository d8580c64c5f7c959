// Stand-in for Fabric Loader's ModInitializer (not Fabric): the "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer { void onInitialize(); }
