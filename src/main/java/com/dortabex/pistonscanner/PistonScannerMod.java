package com.dortabex.pistonscanner;

import com.dortabex.pistonscanner.render.FaultHighlightRenderer;
import com.dortabex.pistonscanner.render.PistonHighlightRenderer;
import com.dortabex.pistonscanner.render.RedstoneHighlightRenderer;
import com.dortabex.pistonscanner.render.RegionHighlightRenderer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod entry point class.
 * Implements ModInitializer for common (server + client) initialization
 * and ClientModInitializer for client-only initialization.
 */
public class PistonScannerMod implements ModInitializer, ClientModInitializer {
    /**
     * This ID is also the logger name.
     */
    public static final String MOD_ID = "piston-scanning-and-positioning-system";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("pistonscanner", "main"));
    
    // Key mappings
    private static KeyMapping scanKeyMapping;
    private static KeyMapping selectKeyMapping;
    private static KeyMapping clearVisualKeyMapping;
    private static KeyMapping rebuildCacheKeyMapping;
    private static KeyMapping switchModeKeyMapping;
    private static KeyMapping submitSelectionKeyMapping;
    
    // Menu background blur management
    private static boolean menuBlurSaved = false;
    private static int originalMenuBlur = 0;

    @Override
    public void onInitialize() {
        LOGGER.info("Piston Scanner Mod initialized!");
        normalizeOptionsLanguageFile();
    }

    /**
     * Forces the language stored in options.txt to zh_cn, adding the
     * entry if it is missing.
     */
    private static void normalizeOptionsLanguageFile() {
        try {
            Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
            if (!Files.exists(optionsPath)) {
                return;
            }

            List<String> lines = new ArrayList<>(Files.readAllLines(optionsPath, StandardCharsets.UTF_8));
            boolean found = false;
            boolean changed = false;

            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).startsWith("lang:")) {
                    continue;
                }
                found = true;
                if (!lines.get(i).equals("lang:zh_cn")) {
                    lines.set(i, "lang:zh_cn");
                    changed = true;
                }
                // Only the first "lang:" line is considered. Later duplicates are left as they
                // are.
                break;
            }

            if (!found) {
                int insertAt = 0;
                if (!lines.isEmpty() && lines.get(0).startsWith("version:")) {
                    insertAt = 1;
                }
                lines.add(insertAt, "lang:zh_cn");
                changed = true;
            }

            if (changed) {
                Files.write(optionsPath, lines, StandardCharsets.UTF_8);
                LOGGER.info("Normalized options.txt language to lang:zh_cn");
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to normalize options.txt language", e);
        }
    }

    @Override
    public void onInitializeClient() {
        LOGGER.info("Piston Scanner Client initialized!");
        
        // Register dynamic event listeners
        PistonEventListeners.register();
        
        // Register world join listener for persistence
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            PistonScannerClient.handleWorldJoin(client);
            FrequencyDetector.getInstance().load();
        });
        
        // Register world leave listener to save cache
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The cache is saved on disconnect so handleWorldJoin can reload it later.
            PistonCache.getInstance().saveToDisk();
        });
        
        // Register keybindings
        scanKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pistonscanner.scan", GLFW.GLFW_KEY_X, CATEGORY));
        selectKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pistonscanner.select", GLFW.GLFW_KEY_Z, CATEGORY));
        clearVisualKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pistonscanner.clear_visual", GLFW.GLFW_KEY_C, CATEGORY));
        rebuildCacheKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pistonscanner.rebuild_cache", GLFW.GLFW_KEY_EQUAL, CATEGORY));
        switchModeKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pistonscanner.switch_mode", GLFW.GLFW_KEY_G, CATEGORY));
        submitSelectionKeyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pistonscanner.submit_selection", GLFW.GLFW_KEY_H, CATEGORY));
        
        // Register tick event for keybinding handling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Handle menu background blur based on which mod screen is open
            handleMenuBlur(client);
            
            // Scan key - open GUI (only when visual mode is NONE)
            while (scanKeyMapping.consumeClick()) {
                // Only respond if visual mode is not active and fault panel is not active
                if (VisualModeRenderer.getMode() == VisualModeRenderer.VisualMode.NONE && 
                    !FaultHighlightRenderer.isActive()) {
                    if (client.player != null && client.level != null) {
                        // Open the appropriate screen based on remembered tab
                        if (PistonScanScreen.getLastTab() == 3) {
                            Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen());
                        } else if (PistonScanScreen.getLastTab() == 4) {
                            Minecraft.getInstance().gui.setScreen(new FrequencyDetectScreen());
                        } else {
                            // If cache is empty, scan first
                            if (PistonCache.getInstance().getCacheSize() == 0) {
                                // The screen opens right away while the scan is still running, so
                                // it may show an empty or partial list at first.
                                PistonScannerClient.performScan(client);
                            }
                            Minecraft.getInstance().gui.setScreen(new PistonScanScreen(Component.translatable("screen.pistonscanner.title")));
                        }
                    }
                } else {
                    // Turn off visual mode if X is pressed
                    VisualModeRenderer.setMode(VisualModeRenderer.VisualMode.NONE);
                    FaultHighlightRenderer.deactivate();
                    if (client.player != null) {
                        client.player.sendSystemMessage(Component.translatable("message.pistonscanner.visual_off"));
                    }
                }
            }
            
            // Select key - select block when redstone selection is active
            while (selectKeyMapping.consumeClick()) {
                // Check for redstone repository selection first
                if (RedstoneSelectionHandler.isActive()) {
                    handleSelection(client);
                } else
                // Only select region if visual mode is NONE
                if (VisualModeRenderer.getMode() == VisualModeRenderer.VisualMode.NONE && 
                    !FaultHighlightRenderer.isActive()) {
                    if (client.player != null) {
                        RegionSelector.selectBlock();
                    }
                } else {
                    // Turn off visual mode if Z is pressed
                    VisualModeRenderer.setMode(VisualModeRenderer.VisualMode.NONE);
                    FaultHighlightRenderer.deactivate();
                    if (client.player != null) {
                        client.player.sendSystemMessage(Component.translatable("message.pistonscanner.visual_off"));
                    }
                }
            }
            
            // Clear visual/region key - clear region and turn off visual modes
            while (clearVisualKeyMapping.consumeClick()) {
                RegionSelector.clear();
                VisualModeRenderer.setMode(VisualModeRenderer.VisualMode.NONE);
                FaultHighlightRenderer.deactivate();
                if (client.player != null) {
                    client.player.sendSystemMessage(Component.translatable("message.pistonscanner.region_cleared"));
                }
            }
            
            // Rebuild cache key - full rebuild, clears ALL cache and rescans blocks
            while (rebuildCacheKeyMapping.consumeClick()) {
                if (client.player != null && client.level != null) {
                    // The cache is cleared here and again inside performScan. If a scan is already
                    // running, this clear still happens but no new scan starts.
                    PistonCache.getInstance().clear();
                    PistonScannerClient.performScan(client);
                    client.player.sendSystemMessage(Component.translatable("message.pistonscanner.rebuilding_cache"));
                }
            }
            
            // Switch mode key - toggle the selection mode
            while (switchModeKeyMapping.consumeClick()) {
                if (RedstoneSelectionHandler.isActive()) {
                    RedstoneSelectionHandler.toggleMode();
                }
            }
            
            // Submit selection key - finish the current selection
            while (submitSelectionKeyMapping.consumeClick()) {
                if (RedstoneSelectionHandler.isActive()) {
                    handleSubmitSelection(client);
                }
            }
                
            // Tick the guidance manager
            GuidanceManager.tick();
            // Tick the highlight renderer
            PistonHighlightRenderer.incrementTicks();
            // Tick the visual mode renderer
            VisualModeRenderer.tick();
            // Tick the fault highlight renderer
            FaultHighlightRenderer.tick();
            // Tick the dynamic event listeners
            PistonEventListeners.tick();
            
            // Refresh redstone repository states
            if (client.player != null) {
                RedstoneRepositoryStorage.getInstance().refreshAllStates();
                // Refresh frequency detector states
                FrequencyDetector.getInstance().tick();
                // Refresh piston states without full scan
                PistonScannerClient.refreshAllPistonStates();
            }
        });
        
        // Setup world rendering events
        PistonHighlightRenderer.setup();
        RegionHighlightRenderer.setup();
        VisualModeRenderer.setup();
        FaultHighlightRenderer.setup();
        RedstoneHighlightRenderer.setup();
    }
    
    /**
     * Handles menu background blur - set to 0 when mod screens are open.
     */
    private static void handleMenuBlur(Minecraft client) {
        Screen screen = client.gui.screen();
        boolean modScreenOpen = screen instanceof PistonScanScreen ||
            screen instanceof BlockChainScreen ||
            screen instanceof RedstoneRepositoryScreen ||
            screen instanceof RedstoneDetailScreen ||
            screen instanceof ConfirmSelectionScreen ||
            screen instanceof FrequencyDetectScreen ||
            screen instanceof FrequencyDetailScreen;
        
        if (modScreenOpen) {
            // Save original blur if not already saved
            if (!menuBlurSaved) {
                originalMenuBlur = client.options.getMenuBackgroundBlurriness();
                client.options.menuBackgroundBlurriness().set(0);
                menuBlurSaved = true;
            }
        } else {
            // Restore original blur
            if (menuBlurSaved) {
                client.options.menuBackgroundBlurriness().set(originalMenuBlur);
                menuBlurSaved = false;
            }
        }
    }
    
    /**
     * Handles block selection for redstone repository.
     */
    private void handleSelection(Minecraft client) {
        if (client.player == null || client.level == null) return;
        
        // Raycast to get target block
        HitResult hit = client.player.pick(20.0, 0.0f, false);
        
        if (hit.getType() != HitResult.Type.BLOCK) {
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.aim_at_block"));
            return;
        }
        
        // Get the hit position - use the actual hit block, not the adjacent air block
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        
        // Try to select the block
        RedstoneSelectionHandler.selectBlock(pos);
    }
    
    /**
     * Handles submit selection - opens confirmation screen.
     */
    private void handleSubmitSelection(Minecraft client) {
        if (client.player == null) return;
        
        Set<BlockPos> selected = RedstoneSelectionHandler.getSelectedPositions();
        // With nothing selected, no confirmation screen opens and a message is shown instead.
        if (selected.isEmpty()) {
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.no_block_selected"));
            return;
        }
        
        // Open confirmation screen
        ConfirmSelectionScreen confirmScreen = new ConfirmSelectionScreen(selected);
        client.gui.setScreen(confirmScreen);
    }
}
