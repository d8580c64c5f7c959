/*
 * Shows a full-screen client GUI that lists saved redstone component records, grouped by block
 * display name under a row of folders, and lets the player search, select, delete, sort into
 * folders and copy them. Records are loaded from RedstoneRepositoryStorage into allData, narrowed
 * by the search text into filteredData, then grouped into flatList. The renderer and the click
 * handler both walk flatList with the same virtual-row arithmetic: folders, one separator, then
 * groups, offset by scrollOffset. The static selectedForDeletion set is the working selection
 * shared with RedstoneDetailScreen, the move dialog and the copy button, and onClose clears it.
 * Three modal states (delete confirm, new or rename folder, move to folder) take priority in both
 * drawing and clicks, and tab clicks replace this screen with another.
 */
package com.dortabex.pistonscanner;

import com.dortabex.pistonscanner.render.RedstoneHighlightRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

/**
 * Tab 3 of a five-tab strip; handleTabClick opens PistonScanScreen or FrequencyDetectScreen for
 * the other tabs.
 */
public class RedstoneRepositoryScreen extends Screen {
    
    private static final Component TITLE = Component.translatable("screen.pistonscanner.repository");
    
    /**
     * Colors are ARGB ints with alpha in the high byte, so the 0xDD and 0xCC prefixes draw
     * translucent panels over the world.
     */
    private static final int PANEL_BG = 0xDD0A0A14;
    private static final int ITEM_BG = 0xCC000000;
    private static final int HOVER_BG = 0xCC333333;
    private static final int TAB_SELECTED_LINE = 0xFFAAAAFF;
    private static final int SELECTED_BG = 0xCC224422;
    private static final int BORDER_COLOR = 0xFF333333;
    
    /**
     * Height of each list row in pixels; maxVisible, row positions and the scrollbar size all
     * derive from it.
     */
    private static final int ROW_H = 20;
    /**
     * Tab width is (width - 10) / TAB_COUNT in both renderTabs and handleTabClick.
     */
    private static final int TAB_COUNT = 5;
    
    /**
     * Left edges and widths in pixels of the bottom-row buttons at y = height - 26;
     * renderBottomButtons draws with them and handleButtonClick hit-tests with them, so a change
     * here moves both. Each button starts 4 px after the previous one ends, e.g. 10 + 70 + 4 = 84.
     */
    private static final int BTN_NEW_X = 10;
    private static final int BTN_NEW_W = 70;
    private static final int BTN_MOVE_X = 84;
    private static final int BTN_MOVE_W = 70;
    private static final int BTN_RENAME_X = 158;
    private static final int BTN_RENAME_W = 50;
    private static final int BTN_COPY_X = 212;
    private static final int BTN_COPY_W = 90;
    private static final int BTN_DELETE_X = 306;
    private static final int BTN_DELETE_W = 62;
    private static final int BTN_ALL_X = 372;
    private static final int BTN_ALL_W = 44;
    
    private EditBox searchField;
    /**
     * Working copy of the stored records; filterData reads it, addSelectedBlocks and the delete
     * confirm add and remove entries, and tick drops broken ones.
     */
    private List<RedstoneComponentData> allData = new ArrayList<>();
    /**
     * Subset of allData matching the search query, kept in allData order; it feeds buildFlatList
     * and the select-all button.
     */
    private List<RedstoneComponentData> filteredData = new ArrayList<>();
    /**
     * Static, so the selection survives reopening this screen, and it is the same set handed to
     * RedstoneDetailScreen; besides deletion it is also the input for the move dialog and the copy
     * button. onClose empties it.
     */
    private static final Set<UUID> selectedForDeletion = new HashSet<>();
    /**
     * While true, the delete confirmation is drawn in place of the list and takes every click
     * except tab clicks.
     */
    private boolean showDeleteConfirm = false;
    
    /**
     * Index of the first virtual row shown, counting folder rows, the separator and group rows;
     * scrolling and keys keep it within 0 to getTotalItems() - maxVisible.
     */
    private int scrollOffset = 0;
    /**
     * Number of row slots that fit between the list top and the bottom area, computed in init.
     */
    private int maxVisible;
    
    /**
     * One entry per distinct block display name in filteredData, mapping that name to the records
     * that carry it.
     */
    private List<Map.Entry<String, List<RedstoneComponentData>>> flatList = new ArrayList<>();
    
    /**
     * Static so the query can be restored into the new search field the next time init runs.
     */
    private static String lastSearchText = "";
    
    private float scrollAccumulator = 0f;
    
    /**
     * Folder chosen with a right-click; while it is set, the delete button deletes this folder and
     * the rename button renames it.
     */
    private UUID selectedFolderId = null;
    private boolean showNewFolderDialog = false;
    private boolean showMoveFolderDialog = false;
    private EditBox newFolderNameBox;
    /**
     * Non-empty only while the name dialog was opened by the rename button; this is what makes a
     * confirm rename selectedFolderId instead of creating a folder.
     */
    private String renameFolderName = "";
    
    protected RedstoneRepositoryScreen() {
        super(TITLE);
    }
    
    @Override
    protected void init() {
        // With listTop 55 and 34 px reserved at the bottom, a 240 px tall screen fits (240 - 55 -
        // 34) / 20 = 7 rows; the integer division drops the partial row.
        int listTop = 55;
        int bottomArea = 34;
        maxVisible = (this.height - listTop - bottomArea) / ROW_H;
        
        // When searchField is still null, filterData uses an empty query and keeps every record;
        // folders are loaded after that, and flatList is rebuilt once they are.
        loadData();
        RedstoneFolderManager.getInstance().load();
        buildFlatList();
        
        // The field ends at width - 120, which leaves room for the divider at width - 122 and the
        // Add button from width - 115, both drawn in extractRenderState.
        searchField = new EditBox(this.font, 10, 34, this.width - 130, 18,
            Component.translatable("gui.pistonscanner.search_hint"));
        searchField.setMaxLength(100);
        // The responder resets scrollOffset and refilters on every edit, including the restored
        // previous query set just after it.
        searchField.setResponder(s -> {
            lastSearchText = s;
            scrollOffset = 0;
            filterData();
        });
        searchField.setValue(lastSearchText);
        this.addRenderableWidget(searchField);
        // The search field gets focus so typing goes straight into the query.
        setInitialFocus(searchField);
    }
    
    /**
     * Reloads storage and then copies its records into a new list, so allData is a separate list;
     * removing an entry from allData does not remove it from storage, which is why deletion also
     * calls removeData.
     */
    private void loadData() {
        RedstoneRepositoryStorage.getInstance().load();
        allData = new ArrayList<>(RedstoneRepositoryStorage.getInstance().getAllData());
        filterData();
    }
    
    /**
     * Only repository storage is persisted here; folder changes go through RedstoneFolderManager
     * calls.
     */
    private void saveData() {
        RedstoneRepositoryStorage.getInstance().save();
    }
    
    /**
     * Matching is by substring and ignores case: the query is lowercased and trimmed, and the
     * display name and dimension key are lowercased, so "pist" matches "Sticky Piston". Positions
     * are matched against toShortString, so a coordinate fragment such as "64" matches any record
     * whose position string contains it.
     */
    private void filterData() {
        String query = searchField != null ? searchField.getValue().toLowerCase().trim() : "";
        
        // An empty or whitespace-only query keeps every record.
        if (query.isEmpty()) {
            filteredData = new ArrayList<>(allData);
        } else {
            filteredData = allData.stream()
                .filter(d -> {
                    String name = d.getBlockDisplayName().toLowerCase();
                    String pos = d.getPosition().toShortString();
                    String dim = d.getDimensionKey().toLowerCase();
                    return name.contains(query) || pos.contains(query) || dim.contains(query);
                })
                .collect(Collectors.toList());
            
            // No direct match: fall back to the contents of the first folder whose name matches
            if (filteredData.isEmpty()) {
                // Because of the break, only the first folder whose name contains the query is
                // used; its records are found by filtering allData against the folder's ids, so
                // ids with no entry in allData are left out.
                for (RedstoneFolder f : RedstoneFolderManager.getInstance().getFolders()) {
                    if (f.getName().toLowerCase().contains(query)) {
                        Set<UUID> ids = f.getBlockIds();
                        filteredData = allData.stream()
                            .filter(d -> ids.contains(d.getId()))
                            .collect(Collectors.toList());
                        break;
                    }
                }
            }
        }
        
        // Every path ends by regrouping, so flatList always reflects the current filteredData.
        buildFlatList();
    }
    
    /**
     * LinkedHashMap keeps groups in order of first appearance: filteredData [Piston A, Repeater,
     * Piston B] gives [Piston x2, Repeater x1]. Records with equal display names merge even when
     * they are in different dimensions.
     */
    private void buildFlatList() {
        Map<String, List<RedstoneComponentData>> grouped = new LinkedHashMap<>();
        for (RedstoneComponentData data : filteredData) {
            String name = data.getBlockDisplayName();
            grouped.computeIfAbsent(name, k -> new ArrayList<>()).add(data);
        }
        flatList = new ArrayList<>(grouped.entrySet());
    }
    
    /**
     * Clears existing highlights, switches the world into selection mode and closes this screen so
     * the player can pick blocks.
     */
    private void startSelection() {
        RedstoneHighlightRenderer.clear();
        RedstoneSelectionHandler.activate();
        Minecraft.getInstance().gui.setScreen(null);
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.sendSystemMessage(
                Component.translatable("message.pistonscanner.enter_select_mode"));
        }
    }
    
    /**
     * Keeps only positions whose current block state is a redstone component, and skips any
     * already recorded at the same position in the same dimension, judged against allData. Each
     * new record gets its category from its block and is added to both allData and storage.
     * Storage is saved once after the loop, even when nothing was added, and the chat message
     * reports the count, which can be 0. With no level loaded it returns early, with no save and
     * no message.
     */
    public void addSelectedBlocks(Set<BlockPos> positions) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        int added = 0;
        // The dimension key is the dimension's identifier as a string; the duplicate check and new
        // records both use this form.
        String dimKey = mc.level.dimension().identifier().toString();
        for (BlockPos pos : positions) {
            BlockState state = mc.level.getBlockState(pos);
            if (!RedstoneSelectionHandler.isRedstoneComponent(state)) continue;
            
            // Linear scan for each position, so adding n positions to m records costs about n × m
            // comparisons; records added earlier in this same loop are already in allData and also
            // count as duplicates.
            boolean exists = false;
            for (RedstoneComponentData d : allData) {
                if (d.getPosition().equals(pos) && d.getDimensionKey().equals(dimKey)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                RedstoneComponentData data = new RedstoneComponentData(pos, state, dimKey);
                Block block = state.getBlock();
                data.computeCategory(block);
                allData.add(data);
                RedstoneRepositoryStorage.getInstance().addData(data);
                added++;
            }
        }
        saveData();
        filterData();
        
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.translatable("message.pistonscanner.added_to_repo", added));
        }
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mx, int my, float delta) {
        // Draw order matters because later fills cover earlier ones: the widgets from super,
        // including the search box, end up under any dialog drawn after them.
        guiGraphics.fill(0, 0, this.width, this.height, PANEL_BG);
        
        drawCenteredText(guiGraphics, this.font,
            TITLE, this.width / 2, 6, 0xFFFFFFFF);
        
        // The stats show all records, the number of name groups (not records) and the size of the
        // shared selection.
        String stats = Component.translatable("gui.pistonscanner.repo_stats", allData.size(), flatList.size(), selectedForDeletion.size()).getString();
        guiGraphics.text(this.font, stats, this.width - this.font.width(stats) - 10, 8, 0xFF888888);
        
        renderTabs(guiGraphics, mx, my);
        
        super.extractRenderState(guiGraphics, mx, my, delta);
        
        guiGraphics.fill(this.width - 122, 34, this.width - 120, 52, 0xFF555555);
        
        drawGlassButton(guiGraphics, mx, my, this.width - 115, 33, 105, 20,
            Component.translatable("gui.pistonscanner.add").getString());
        
        renderBottomButtons(guiGraphics, mx, my);
        
        guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.repo_hint", selectedForDeletion.size()),
            10, this.height - 34, 0xFF888888);
        
        // At most one overlay is drawn, checked in the order delete confirm, name dialog, move
        // dialog, which is the same order mouseClicked uses; while any overlay shows, the list and
        // its hover previews are skipped.
        if (showDeleteConfirm) {
            renderDeleteConfirm(guiGraphics, mx, my);
            return;
        }
        
        if (showNewFolderDialog) {
            renderNewFolderDialog(guiGraphics, mx, my);
            return;
        }
        
        if (showMoveFolderDialog) {
            renderMoveFolderDialog(guiGraphics, mx, my);
            return;
        }
        
        int listY = 55;
        renderFlatList(guiGraphics, mx, my, listY, delta);
    }
    
    private void renderTabs(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        int tabY = 14;
        int tabH = 18;
        
        // Five equal tabs with 10 px left over: at width 410 each tab is 80 wide, drawn 78 wide
        // starting at x 3, 81, 161, 241 and 321. handleTabClick repeats these bounds.
        int tabW = (this.width - 10) / TAB_COUNT;
        
        drawTab(guiGraphics, mx, my, 3, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.search").getString(), 0, false);
        drawTab(guiGraphics, mx, my, tabW + 1, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.faults").getString(), 1, false);
        // The visualize label changes when no region is selected, and in that case handleTabClick
        // ignores clicks on this tab.
        drawTab(guiGraphics, mx, my, 2 * tabW + 1, tabY, tabW - 2, tabH,
            RegionSelector.hasRegion() ? Component.translatable("gui.pistonscanner.tab.visualize").getString() : Component.translatable("gui.pistonscanner.tab.visualize_disabled").getString(), 2, false);
        // Tab 3 is this screen, so it is drawn selected.
        drawTab(guiGraphics, mx, my, 3 * tabW + 1, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.repository").getString(), 3, true);
        drawTab(guiGraphics, mx, my, 4 * tabW + 1, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.frequency").getString(), 4, false);
    }
    
    private void drawTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, String text, int tab, boolean selected) {
        // Bounds are inclusive on both edges, the same test handleTabClick uses.
        boolean hover = mx >= x && mx <= x + w && my >= y && my <= y + h;
        // A selected tab always uses the hover shade and also gets a 1 px accent line along its
        // bottom edge.
        int bg = selected ? HOVER_BG : (hover ? HOVER_BG : ITEM_BG);
        guiGraphics.fill(x, y, x + w, y + h, bg);
        if (selected) {
            guiGraphics.fill(x, y + h - 1, x + w, y + h, TAB_SELECTED_LINE);
        }
        drawCenteredText(guiGraphics, this.font, text,
            x + w / 2, y + (h - 8) / 2, selected ? 0xFFFFFFFF : 0xFFCCCCCC);
    }
    
    private void renderBottomButtons(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        // Buttons sit 26 px above the bottom and are 20 px tall, inside the 34 px reserved under
        // the list; the hint line is drawn at height - 34.
        int btnY = this.height - 26;
        
        drawGlassButton(guiGraphics, mx, my, BTN_NEW_X, btnY, BTN_NEW_W, 20, Component.translatable("gui.pistonscanner.new_folder").getString());
        drawGlassButton(guiGraphics, mx, my, BTN_MOVE_X, btnY, BTN_MOVE_W, 20, Component.translatable("gui.pistonscanner.move_to_folder").getString());
        drawGlassButton(guiGraphics, mx, my, BTN_RENAME_X, btnY, BTN_RENAME_W, 20, Component.translatable("gui.pistonscanner.rename").getString());
        drawGlassButton(guiGraphics, mx, my, BTN_COPY_X, btnY, BTN_COPY_W, 20, Component.translatable("gui.pistonscanner.copy_to_detect").getString());
        // The delete button acts on the right-clicked folder when one is chosen and on the record
        // selection otherwise; a favorite folder gets a not-deletable label, and handleButtonClick
        // refuses to delete it.
        if (selectedFolderId != null) {
            RedstoneFolder folder = RedstoneFolderManager.getInstance().getFolder(selectedFolderId);
            boolean isFav = folder != null && folder.isFavorite();
            drawGlassButton(guiGraphics, mx, my, BTN_DELETE_X, btnY, BTN_DELETE_W, 20,
                Component.translatable(isFav ? "gui.pistonscanner.folder_not_deletable" : "gui.pistonscanner.delete_folder").getString());
        } else {
            drawGlassButton(guiGraphics, mx, my, BTN_DELETE_X, btnY, BTN_DELETE_W, 20, Component.translatable("gui.pistonscanner.delete_selected").getString());
        }
        // Uses the same condition as the select-all handler: deselect when every filtered record
        // is already selected, select otherwise. With nothing filtered it shows select.
        drawGlassButton(guiGraphics, mx, my, BTN_ALL_X, btnY, BTN_ALL_W, 20,
            Component.translatable(!filteredData.isEmpty() && filteredData.stream().allMatch(d -> selectedForDeletion.contains(d.getId())) ? "gui.pistonscanner.deselect_all" : "gui.pistonscanner.select_all").getString());
    }
    
    private void drawGlassButton(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, String text) {
        // The vertical offset (h - 8) / 2 centers 8 px tall text; for h = 20 that is 6.
        boolean hover = mx >= x && mx <= x + w && my >= y && my <= y + h;
        guiGraphics.fill(x, y, x + w, y + h, hover ? HOVER_BG : ITEM_BG);
        drawCenteredText(guiGraphics, this.font, Component.literal(text),
            x + w / 2, y + (h - 8) / 2, hover ? 0xFFFFFF55 : 0xFFCCCCCC);
    }
    
    private void renderDeleteConfirm(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        int w = 280;
        int h = 110;
        
        // A 280 by 110 panel centered on screen, outlined by four 1 px red fills.
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, 0xDD222222);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy - h / 2 + 1, 0xFFFF4444);
        guiGraphics.fill(cx - w / 2, cy + h / 2 - 1, cx + w / 2, cy + h / 2, 0xFFFF4444);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx - w / 2 + 1, cy + h / 2, 0xFFFF4444);
        guiGraphics.fill(cx + w / 2 - 1, cy - h / 2, cx + w / 2, cy + h / 2, 0xFFFF4444);
        
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.confirm_delete"),
            cx, cy - 38, 0xFFFFFFFF);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.confirm_delete_msg", selectedForDeletion.size()),
            cx, cy - 18, 0xFFCCCCCC);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.not_recoverable"),
            cx, cy + 2, 0xFFFF6666);
        
        // Confirm spans cx - 80 to cx - 10 and cancel spans cx + 10 to cx + 80, both at cy + 24;
        // handleDeleteConfirmClick hit-tests the same rectangles.
        int btnY = cy + 24;
        boolean hoverYes = mx >= cx - 80 && mx <= cx - 10 && my >= btnY && my <= btnY + 20;
        boolean hoverNo = mx >= cx + 10 && mx <= cx + 80 && my >= btnY && my <= btnY + 20;
        guiGraphics.fill(cx - 80, btnY, cx - 10, btnY + 20, hoverYes ? 0xCCFF4444 : 0xCCAA2222);
        guiGraphics.fill(cx + 10, btnY, cx + 80, btnY + 20, hoverNo ? 0xCC444444 : 0xCC222222);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.confirm_delete"),
            cx - 45, btnY + 6, 0xFFFFFFFF);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.cancel"),
            cx + 45, btnY + 6, 0xFFFFFFFF);
    }
    
    private void renderNewFolderDialog(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        int w = 300;
        int h = 100;
        
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, 0xDD222222);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy - h / 2 + 1, 0xFF44AAFF);
        guiGraphics.fill(cx - w / 2, cy + h / 2 - 1, cx + w / 2, cy + h / 2, 0xFF44AAFF);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx - w / 2 + 1, cy + h / 2, 0xFF44AAFF);
        guiGraphics.fill(cx + w / 2 - 1, cy - h / 2, cx + w / 2, cy + h / 2, 0xFF44AAFF);
        
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.new_folder"),
            cx, cy - 30, 0xFFFFFFFF);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.folder_name_prompt"),
            cx, cy - 12, 0xFFCCCCCC);
        
        // The name box is not registered as a widget, so it is drawn here by hand; the new and
        // rename buttons create it when they open this dialog.
        if (newFolderNameBox != null) {
            newFolderNameBox.extractWidgetRenderState(guiGraphics, mx, my, 0);
        }
        
        int btnY = cy + 22;
        boolean hoverOk = mx >= cx - 80 && mx <= cx - 10 && my >= btnY && my <= btnY + 20;
        boolean hoverCancel = mx >= cx + 10 && mx <= cx + 80 && my >= btnY && my <= btnY + 20;
        
        // A blank or all-space name greys out the confirm button, matching the confirm handlers,
        // which ignore a name that is empty after trimming.
        String name = newFolderNameBox != null ? newFolderNameBox.getValue().trim() : "";
        
        guiGraphics.fill(cx - 80, btnY, cx - 10, btnY + 20, hoverOk ? 0xCC44AA44 : (name.isEmpty() ? 0xCC444444 : SELECTED_BG));
        guiGraphics.fill(cx + 10, btnY, cx + 80, btnY + 20, hoverCancel ? 0xCC444444 : 0xCC222222);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.confirm"),
            cx - 45, btnY + 6, name.isEmpty() ? 0xFF888888 : 0xFFFFFFFF);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.cancel"),
            cx + 45, btnY + 6, 0xFFFFFFFF);
    }
    
    private void renderMoveFolderDialog(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        int w = 280;
        // Height grows by 22 px per folder, with room for the title and the Cancel button and a
        // 100 px minimum. For example, 3 folders give 60 + 66 = 126. handleMoveFolderDialogClick
        // repeats this formula to find the same rows.
        int h = 60 + RedstoneFolderManager.getInstance().getFolders().size() * 22;
        if (h < 100) h = 100;
        
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, 0xDD222222);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy - h / 2 + 1, 0xFF44AAFF);
        guiGraphics.fill(cx - w / 2, cy + h / 2 - 1, cx + w / 2, cy + h / 2, 0xFF44AAFF);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx - w / 2 + 1, cy + h / 2, 0xFF44AAFF);
        guiGraphics.fill(cx + w / 2 - 1, cy - h / 2, cx + w / 2, cy + h / 2, 0xFF44AAFF);
        
        // The title reports the size of the shared selection, which is the set that gets moved.
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.move_dialog", selectedForDeletion.size()),
            cx, cy - h / 2 + 12, 0xFFFFFFFF);
        
        List<RedstoneFolder> folders = RedstoneFolderManager.getInstance().getFolders();
        // Rows are 20 px tall with a 22 px step, starting 30 px below the top: with 3 folders and
        // h = 126 they start at cy - 33, cy - 11 and cy + 11, and the cancel button at cy + h / 2
        // - 28 = cy + 35 lies below the last one.
        int folderY = cy - h / 2 + 30;
        for (RedstoneFolder f : folders) {
            boolean hover = mx >= cx - w / 2 + 5 && mx <= cx + w / 2 - 5 && my >= folderY && my < folderY + 20;
            guiGraphics.fill(cx - w / 2 + 5, folderY, cx + w / 2 - 5, folderY + 20, hover ? HOVER_BG : 0x66000000);
            // Uses the folder's own getBlockCount, whereas the list rows count only ids found in
            // storage, via getRealFolderCount.
            String label = (f.isFavorite() ? "⭐ " : "📁 ") + f.getName() + " §7(" + f.getBlockCount() + ")";
            guiGraphics.text(this.font, label, cx - w / 2 + 10, folderY + 6, 0xFFCCCCCC);
            folderY += 22;
        }
        
        int btnY = cy + h / 2 - 28;
        boolean hoverCancel = mx >= cx - 40 && mx <= cx + 40 && my >= btnY && my <= btnY + 20;
        guiGraphics.fill(cx - 40, btnY, cx + 40, btnY + 20, hoverCancel ? 0xCC444444 : 0xCC222222);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.cancel"),
            cx, btnY + 6, 0xFFFFFFFF);
    }
    
    /**
     * Walks the virtual rows in order: each folder, one separator, then each name group. rendered
     * counts virtual rows consumed, including those skipped by scrollOffset, and yOffset counts
     * screen slots used. A row is drawn at listY + yOffset * ROW_H only once rendered has reached
     * scrollOffset, and drawing stops when maxVisible slots are full. handleFlatListClick repeats
     * this walk and must stay in step with it.
     */
    private void renderFlatList(GuiGraphicsExtractor guiGraphics, int mx, int my, int listY, float delta) {
        int yOffset = 0;
        int rendered = 0;
        
        boolean hasFolders = !RedstoneFolderManager.getInstance().getFolders().isEmpty();
        int totalRows = getTotalItems();
        // Zero rows means there are no folders and no groups. If storage still holds records but
        // the filter left none, the message suggests clearing the search; otherwise the repository
        // is reported empty.
        if (totalRows == 0) {
            int storageCount = RedstoneRepositoryStorage.getInstance().size();
            if (storageCount > 0 && filteredData.isEmpty()) {
                drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.filtered_empty", storageCount),
                    this.width / 2, listY + 30, 0xFF888888);
                drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.clear_search_retry"),
                    this.width / 2, listY + 50, 0xFF888888);
            } else {
                drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.empty_repo"),
                    this.width / 2, listY + 40, 0xFF888888);
            }
            return;
        }
        
        if (hasFolders) {
            for (RedstoneFolder f : RedstoneFolderManager.getInstance().getFolders()) {
                // Skipped folders still advance rendered so that scrollOffset counts them.
                if (rendered < scrollOffset) {
                    rendered++;
                    continue;
                }
                if (yOffset >= maxVisible) break;
                
                int iy = listY + yOffset * ROW_H;
                boolean hover = mx >= 5 && mx <= this.width - 5 && my >= iy && my < iy + ROW_H;
                boolean isSelected = selectedFolderId != null && selectedFolderId.equals(f.getId());
                
                int bg = isSelected ? SELECTED_BG : (hover ? HOVER_BG : ITEM_BG);
                guiGraphics.fill(5, iy, this.width - 5, iy + ROW_H, bg);
                
                String icon = f.isFavorite() ? "⭐" : "📁";
                int realCount = getRealFolderCount(f);
                String text = icon + " §f" + f.getName() + " §7(" + realCount + ")";
                guiGraphics.text(this.font, text, 12, iy + 6, 0xFFFFFFFF);
                yOffset++;
                rendered++;
            }
            
            // Separator row between folders and block groups, drawn unless scrolled past
            rendered++;
            // The separator is virtual row number folderCount, so it shows while scrollOffset ≤
            // folderCount. With 2 folders and scrollOffset 2, both folders are skipped, rendered
            // becomes 3 and the line is drawn in the top slot; at scrollOffset 3 it is skipped and
            // the first group takes the top slot. It uses a whole slot but is only 1 px tall.
            if (rendered > scrollOffset && yOffset < maxVisible) {
                int iy = listY + yOffset * ROW_H;
                guiGraphics.fill(5, iy, this.width - 5, iy + 1, 0xFF555555);
                yOffset++;
            }
        }
        
        // The empty-repository text is drawn only when no slot has been used, so it never lands on
        // top of folder rows.
        if (flatList.isEmpty()) {
            if (yOffset == 0) {
                drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.empty_repo"),
                    this.width / 2, listY + 40, 0xFF888888);
            }
            return;
        }
        
        for (Map.Entry<String, List<RedstoneComponentData>> entry : flatList) {
            if (rendered < scrollOffset) { rendered++; continue; }
            if (yOffset >= maxVisible) break;
            
            String name = entry.getKey();
            List<RedstoneComponentData> items = entry.getValue();
            
            int iy = listY + yOffset * ROW_H;
            
            boolean hover = mx >= 5 && mx <= this.width - 5 && my >= iy && my < iy + ROW_H;
            // A group counts as fully selected when all of its ids are in the shared set and as
            // partly selected when any are; only the full case tints the row.
            boolean allSelected = items.stream().allMatch(d -> selectedForDeletion.contains(d.getId()));
            boolean someSelected = items.stream().anyMatch(d -> selectedForDeletion.contains(d.getId()));
            
            int bg = allSelected ? SELECTED_BG : (hover ? HOVER_BG : ITEM_BG);
            guiGraphics.fill(5, iy, this.width - 5, iy + ROW_H, bg);
            
            // Names longer than 35 characters become the first 32 followed by "...", 35 characters
            // in all.
            String displayName = name.length() > 35 ? name.substring(0, 32) + "..." : name;
            String checkMark = allSelected ? "§a☑ " : (someSelected ? "§e⊞ " : "  ");
            guiGraphics.text(this.font, checkMark + "§f" + displayName + " §7x" + items.size(),
                12, iy + 6, allSelected ? 0xFFAAFFAA : 0xFFCCCCCC);
            
            // The preview box lists some of the hovered group's records next to the cursor.
            if (hover) {
                renderItemPreview(guiGraphics, items, mx, my);
            }
            
            yOffset++;
            rendered++;
        }
        
        // The scrollbar appears only when rows overflow, and its thumb is proportional with a 20
        // px minimum. With maxVisible 7 and 20 rows the track is 140 px and the thumb 49 px,
        // leaving 91 px of travel, so at the maximum scrollOffset of 13 the thumb sits at listY +
        // 91 and ends at the bottom of the track.
        if (totalRows > maxVisible) {
            int barAreaHeight = Math.min(maxVisible, totalRows) * ROW_H;
            int barHeight = Math.max(20, (int)((float)maxVisible / totalRows * barAreaHeight));
            int barMaxY = barAreaHeight - barHeight;
            // Skips the bar when the 20 px minimum fills the whole track and would leave it no
            // travel.
            if (barMaxY > 0) {
                int barY = listY + (int)((float)scrollOffset / (totalRows - maxVisible) * barMaxY);
                guiGraphics.fill(this.width - 4, listY, this.width - 2, listY + barAreaHeight, 0x44000000);
                guiGraphics.fill(this.width - 4, barY, this.width - 2, barY + barHeight, 0xCCCCCCCC);
            }
        }
    }
    
    private void renderItemPreview(GuiGraphicsExtractor guiGraphics, List<RedstoneComponentData> items, int mx, int my) {
        // Places a 150 by 60 box 10 px right of and 60 px above the cursor; if that would go past
        // the top it drops to y = 10, and x is pulled left so the box ends at least 10 px from the
        // right edge.
        int x = mx + 10;
        int y = my - 60;
        if (y < 0) y = 10;
        if (x > this.width - 160) x = this.width - 160;
        
        guiGraphics.fill(x, y, x + 150, y + 60, 0xDD222244);
        guiGraphics.fill(x, y, x + 150, y + 1, 0xFF444477);
        guiGraphics.fill(x, y + 59, x + 150, y + 60, 0xFF444477);
        guiGraphics.fill(x, y, x + 1, y + 60, 0xFF444477);
        guiGraphics.fill(x + 149, y, x + 150, y + 60, 0xFF444477);
        
        guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.item_count", items.size()), x + 4, y + 4, 0xFFAAAAAA);
        
        // At most five records are listed, each name cut to 9 characters when it is longer than
        // 10, followed by a count of the rest.
        int limit = Math.min(5, items.size());
        for (int i = 0; i < limit; i++) {
            RedstoneComponentData d = items.get(i);
            BlockPos p = d.getPosition();
            String info = String.format("§f%s §7%d,%d,%d",
                d.getBlockDisplayName().length() > 10 ? d.getBlockDisplayName().substring(0, 9) : d.getBlockDisplayName(),
                p.getX(), p.getY(), p.getZ());
            guiGraphics.text(this.font, info, x + 4, y + 18 + i * 10, 0xFFCCCCCC);
        }
        if (items.size() > 5) {
            guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.more_items", items.size() - 5), x + 4, y + 18 + 5 * 10, 0xFF888888);
        }
    }
    
    @Override
    public void tick() {
        super.tick();
        // Each tick drops records that report themselves broken from allData and regroups only
        // when something was removed; storage is not changed here.
        boolean removed = allData.removeIf(RedstoneComponentData::isBroken);
        if (removed) {
            filterData();
        }
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        int btn = event.button();
        // Tab clicks are checked first, so they work even while a dialog is open.
        if (handleTabClick(mx, my)) return true;
        
        // An open dialog swallows every other click: its handler's result is returned directly, so
        // clicks outside the dialog's buttons neither close it nor reach the list.
        if (showDeleteConfirm) return handleDeleteConfirmClick(mx, my);
        if (showNewFolderDialog) return handleNewFolderDialogClick(mx, my);
        if (showMoveFolderDialog) return handleMoveFolderDialogClick(mx, my);
        
        // The custom buttons are hit-tested before super, so clicks on them never reach the
        // widgets; super then passes the search field its clicks.
        if (handleButtonClick(mx, my)) return true;
        
        if (super.mouseClicked(event, doubleClick)) return true;
        
        // Only the left (0) and right (1) buttons act on list rows.
        if (btn == 0 || btn == 1) {
            if (handleFlatListClick(mx, my, btn)) return true;
        }
        
        return false;
    }
    
    private boolean handleTabClick(double mx, double my) {
        int tabY = 14;
        int tabH = 18;
        
        // The tab strip spans y 14 to 32 inclusive, as drawn by renderTabs.
        if (my < tabY || my > tabY + tabH) return false;
        
        int tabW = (this.width - 10) / TAB_COUNT;
        
        if (mx >= 3 && mx <= 3 + tabW - 2) {
            switchToTab(0);
            return true;
        }
        if (mx >= tabW + 1 && mx <= tabW + 1 + tabW - 2) {
            switchToTab(1);
            return true;
        }
        if (mx >= 2 * tabW + 1 && mx <= 2 * tabW + 1 + tabW - 2 && RegionSelector.hasRegion()) {
            switchToTab(2);
            return true;
        }
        // The frequency tab opens its own screen, while the other tabs reopen PistonScanScreen
        // after setting its static tab.
        if (mx >= 4 * tabW + 1 && mx <= 4 * tabW + 1 + tabW - 2) {
            PistonScanScreen.switchTabStatic(4);
            playClick();
            Minecraft.getInstance().gui.setScreen(new FrequencyDetectScreen());
            return true;
        }
        
        // Tab 3 is this screen and has no branch, so a click on it, or on the visualize tab with
        // no region, ends here.
        return false;
    }
    
    /**
     * The static tab is set before the new screen is created and shown.
     */
    private void switchToTab(int tab) {
        PistonScanScreen.switchTabStatic(tab);
        playClick();
        Minecraft.getInstance().gui.setScreen(new PistonScanScreen(Component.translatable("screen.pistonscanner.title")));
    }
    
    private boolean handleButtonClick(double mx, double my) {
        int btnY = this.height - 26;
        
        // Opens the name dialog in create mode. Only the rename path sets renameFolderName, and
        // closeDialog and the confirm paths reset it to empty, so confirm here creates a folder.
        // Focus moves to the box so key input reaches it.
        if (mx >= BTN_NEW_X && mx <= BTN_NEW_X + BTN_NEW_W && my >= btnY && my <= btnY + 20) {
            playClick();
            showNewFolderDialog = true;
            newFolderNameBox = new EditBox(this.font, this.width / 2 - 60, this.height / 2, 120, 18,
                Component.literal(""));
            newFolderNameBox.setMaxLength(30);
            setFocused(newFolderNameBox);
            return true;
        }
        
        if (mx >= BTN_MOVE_X && mx <= BTN_MOVE_X + BTN_MOVE_W && my >= btnY && my <= btnY + 20) {
            playClick();
            // The move dialog opens only with a non-empty selection, but the click is consumed
            // either way.
            if (!selectedForDeletion.isEmpty()) {
                showMoveFolderDialog = true;
            }
            return true;
        }
        
        if (mx >= BTN_RENAME_X && mx <= BTN_RENAME_X + BTN_RENAME_W && my >= btnY && my <= btnY + 20) {
            playClick();
            // Rename reuses the name dialog, prefilled with the folder's name and with the cursor
            // at its end. It is offered only for a chosen folder that exists and is not a
            // favorite, and setting renameFolderName switches confirm over to renaming.
            if (selectedFolderId != null) {
                RedstoneFolder folder = RedstoneFolderManager.getInstance().getFolder(selectedFolderId);
                if (folder != null && !folder.isFavorite()) {
                    showNewFolderDialog = true;
                    newFolderNameBox = new EditBox(this.font, this.width / 2 - 60, this.height / 2, 120, 18,
                        Component.literal(folder.getName()));
                    newFolderNameBox.setMaxLength(30);
                    newFolderNameBox.setValue(folder.getName());
                    newFolderNameBox.setCursorPosition(folder.getName().length());
                    setFocused(newFolderNameBox);
                    renameFolderName = folder.getName();
                }
            }
            return true;
        }
        
        // This is the Add button beside the search field; it closes this screen to start selection
        // in the world.
        if (mx >= this.width - 115 && mx <= this.width - 10 && my >= 33 && my <= 53) {
            playClick();
            startSelection();
            return true;
        }
        
        if (mx >= BTN_COPY_X && mx <= BTN_COPY_X + BTN_COPY_W && my >= btnY && my <= btnY + 20) {
            playClick();
            if (selectedForDeletion.isEmpty()) {
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.sendSystemMessage(
                        Component.translatable("message.pistonscanner.detect_need_select"));
                }
            } else {
                // The two counts are read here as copied records in result[0] and duplicates in
                // result[1]; the duplicate part is appended to the chat message only when it is
                // nonzero.
                int[] result = FrequencyDetector.getInstance().copyFromRepository(selectedForDeletion);
                if (Minecraft.getInstance().player != null) {
                    Component msg = Component.translatable("message.pistonscanner.copied_to_detect", result[0]);
                    if (result[1] > 0) {
                        msg = Component.empty().append(msg).append(" ").append(
                            Component.translatable("message.pistonscanner.copied_to_detect_dup", result[1]));
                    }
                    Minecraft.getInstance().player.sendSystemMessage(msg);
                }
            }
            return true;
        }
        
        if (mx >= BTN_DELETE_X && mx <= BTN_DELETE_X + BTN_DELETE_W && my >= btnY && my <= btnY + 20) {
            playClick();
            // A chosen folder takes precedence over the record selection: a non-favorite folder is
            // deleted at once, with no confirmation, and the folder choice is cleared. Records are
            // deleted only through the confirm dialog.
            if (selectedFolderId != null) {
                RedstoneFolder folder = RedstoneFolderManager.getInstance().getFolder(selectedFolderId);
                if (folder != null && !folder.isFavorite()) {
                    RedstoneFolderManager.getInstance().deleteFolder(selectedFolderId);
                    selectedFolderId = null;
                }
            } else if (!selectedForDeletion.isEmpty()) {
                showDeleteConfirm = true;
            }
            return true;
        }
        
        if (mx >= BTN_ALL_X && mx <= BTN_ALL_X + BTN_ALL_W && my >= btnY && my <= btnY + 20) {
            playClick();
            // As in the label: if every filtered id is selected the selection is cleared,
            // otherwise every filtered id is added.
            if (!filteredData.isEmpty() && filteredData.stream().allMatch(d -> selectedForDeletion.contains(d.getId()))) {
                selectedForDeletion.clear();
            } else {
                for (RedstoneComponentData d : filteredData) {
                    selectedForDeletion.add(d.getId());
                }
            }
            return true;
        }
        
        return false;
    }
    
    private boolean handleDeleteConfirmClick(double mx, double my) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        
        int btnY = cy + 24;
        
        // Confirm removes each selected id from both allData and storage, then clears the
        // selection, saves once and regroups. Clicks elsewhere in the dialog return false and
        // leave it open.
        if (mx >= cx - 80 && mx <= cx - 10 && my >= btnY && my <= btnY + 20) {
            for (UUID id : selectedForDeletion) {
                allData.removeIf(d -> d.getId().equals(id));
                RedstoneRepositoryStorage.getInstance().removeData(id);
            }
            selectedForDeletion.clear();
            showDeleteConfirm = false;
            saveData();
            filterData();
            playClick();
            return true;
        }
        
        if (mx >= cx + 10 && mx <= cx + 80 && my >= btnY && my <= btnY + 20) {
            showDeleteConfirm = false;
            playClick();
            return true;
        }
        
        return false;
    }
    
    private boolean handleNewFolderDialogClick(double mx, double my) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        int btnY = cy + 22;
        
        // Same steps as handleNewFolderDialogConfirm, which Enter triggers; a name that is empty
        // after trimming keeps the dialog open, but the click is still consumed. selectedFolderId
        // cannot change while the dialog is open, because mouseClicked sends clicks only to the
        // tabs and the dialog.
        if (mx >= cx - 80 && mx <= cx - 10 && my >= btnY && my <= btnY + 20) {
            String name = newFolderNameBox != null ? newFolderNameBox.getValue().trim() : "";
            if (!name.isEmpty()) {
                if (renameFolderName != null && !renameFolderName.isEmpty()) {
                    RedstoneFolderManager.getInstance().renameFolder(selectedFolderId, name);
                    renameFolderName = "";
                } else {
                    RedstoneFolderManager.getInstance().createFolder(name);
                }
                playClick();
                closeDialog();
            }
            return true;
        }
        
        if (mx >= cx + 10 && mx <= cx + 80 && my >= btnY && my <= btnY + 20) {
            playClick();
            closeDialog();
            return true;
        }
        
        return false;
    }
    
    private boolean handleMoveFolderDialogClick(double mx, double my) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        int w = 280;
        int h = 60 + RedstoneFolderManager.getInstance().getFolders().size() * 22;
        if (h < 100) h = 100;
        
        // Cancel is tested before the folder rows.
        int btnY = cy + h / 2 - 28;
        if (mx >= cx - 40 && mx <= cx + 40 && my >= btnY && my <= btnY + 20) {
            playClick();
            showMoveFolderDialog = false;
            return true;
        }
        
        List<RedstoneFolder> folders = RedstoneFolderManager.getInstance().getFolders();
        int folderY = cy - h / 2 + 30;
        for (RedstoneFolder f : folders) {
            if (mx >= cx - w / 2 + 5 && mx <= cx + w / 2 - 5 && my >= folderY && my < folderY + 20) {
                // A copy of the selection is passed, and the selection itself is kept after the
                // move.
                RedstoneFolderManager.getInstance().moveBlocksToFolder(f.getId(), new HashSet<>(selectedForDeletion));
                playClick();
                showMoveFolderDialog = false;
                return true;
            }
            folderY += 22;
        }
        
        return false;
    }
    
    /**
     * Hit-tests by replaying renderFlatList's walk with the same listY, scrollOffset and
     * maxVisible, so a click lands on the row drawn under the cursor. Each row's y range is
     * half-open, iy up to but not including iy + 20, so two adjacent rows never both match.
     */
    private boolean handleFlatListClick(double mx, double my, int btn) {
        int listY = 55;
        int yOffset = 0;
        int rendered = 0;
        
        boolean hasFolders = !RedstoneFolderManager.getInstance().getFolders().isEmpty();
        
        if (hasFolders) {
            for (RedstoneFolder f : RedstoneFolderManager.getInstance().getFolders()) {
                if (rendered < scrollOffset) {
                    rendered++;
                    continue;
                }
                if (yOffset >= maxVisible) break;
                
                int iy = listY + yOffset * ROW_H;
                if (mx >= 5 && mx <= this.width - 5 && my >= iy && my < iy + ROW_H) {
                    // A left-click opens the folder in RedstoneDetailScreen with the records found
                    // in storage for its ids, skipping ids that have none, together with the
                    // shared selection set.
                    if (btn == 0) {
                        List<RedstoneComponentData> folderData = new ArrayList<>();
                        for (UUID bid : f.getBlockIds()) {
                            RedstoneComponentData d = RedstoneRepositoryStorage.getInstance().getData(bid);
                            if (d != null) folderData.add(d);
                        }
                        Minecraft.getInstance().gui.setScreen(
                            new RedstoneDetailScreen(f.getName(), folderData, selectedForDeletion));
                        playClick();
                        return true;
                    } else if (btn == 1) {
                        // A right-click makes this folder selectedFolderId; right-clicking the
                        // folder already chosen clears it.
                        if (selectedFolderId != null && selectedFolderId.equals(f.getId())) {
                            selectedFolderId = null;
                        } else {
                            selectedFolderId = f.getId();
                        }
                        playClick();
                        return true;
                    }
                }
                yOffset++;
                rendered++;
            }
            // The separator takes one scroll slot and, when not scrolled past and room remains, one
            // screen slot, as in renderFlatList.
            rendered++;
            if (rendered > scrollOffset && yOffset < maxVisible) yOffset++;
        }
        
        for (Map.Entry<String, List<RedstoneComponentData>> entry : flatList) {
            // Groups continue from the separator's count, so their scroll skipping and slot
            // positions match the drawn rows.
            if (rendered < scrollOffset) { rendered++; continue; }
            if (yOffset >= maxVisible) break;
            
            int iy = listY + yOffset * ROW_H;
            if (mx >= 5 && mx <= this.width - 5 && my >= iy && my < iy + ROW_H) {
                String name = entry.getKey();
                List<RedstoneComponentData> items = entry.getValue();
                
                // A left-click opens the group's records in RedstoneDetailScreen together with the
                // shared selection set.
                if (btn == 0) {
                    Minecraft.getInstance().gui.setScreen(
                        new RedstoneDetailScreen(name, items, selectedForDeletion));
                    playClick();
                    return true;
                } else if (btn == 1) {
                    // A right-click selects the whole group unless all of it is already selected,
                    // in which case it deselects all of it; a partly selected group therefore
                    // becomes fully selected.
                    boolean allSelected = items.stream().allMatch(d -> selectedForDeletion.contains(d.getId()));
                    if (allSelected) {
                        for (RedstoneComponentData d : items) selectedForDeletion.remove(d.getId());
                    } else {
                        for (RedstoneComponentData d : items) selectedForDeletion.add(d.getId());
                    }
                    playClick();
                    return true;
                }
            }
            yOffset++;
            rendered++;
        }
        
        return false;
    }
    
    /**
     * Resets both the name and move dialogs and the rename mode, and returns focus to the search
     * field; the delete confirmation has its own flag and is left alone.
     */
    private void closeDialog() {
        showNewFolderDialog = false;
        showMoveFolderDialog = false;
        newFolderNameBox = null;
        setFocused(searchField);
        renameFolderName = "";
    }
    
    @Override
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        // Moves one row per scroll event whatever the amount, with positive amounts scrolling up.
        // The upper limit is getTotalItems() - maxVisible, so 20 rows with 7 visible allow offsets
        // 0 to 13. The event is always reported as handled.
        if (verticalAmount > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (verticalAmount < 0) {
            int maxScroll = Math.max(0, getTotalItems() - maxVisible);
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }
    
    /**
     * Must count rows the same way renderFlatList and handleFlatListClick walk them, or the scroll
     * limit and the scrollbar drift away from what is drawn.
     */
    private int getTotalItems() {
        int count = 0;
        
        // Folders plus one separator row
        int folderCount = RedstoneFolderManager.getInstance().getFolders().size();
        if (folderCount > 0) {
            count += folderCount + 1;
        }
        
        count += flatList.size();
        return count;
    }
    
    /**
     * Counts only folder ids that still resolve to a stored record, so ids of deleted records do
     * not raise the number shown.
     */
    private int getRealFolderCount(RedstoneFolder f) {
        int count = 0;
        for (UUID bid : f.getBlockIds()) {
            if (RedstoneRepositoryStorage.getInstance().getData(bid) != null) count++;
        }
        return count;
    }
    
    /**
     * Centers by subtracting half the text width, rounded down by integer division.
     */
    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, String text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }
    
    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, Component text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }
    
    /**
     * Shared UI click sound, played by the click and key handlers as feedback.
     */
    private void playClick() {
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(
                SoundEvents.UI_BUTTON_CLICK, 0.3F));
    }
    
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // While the name dialog is open it takes every key, so Escape closes only the dialog and
        // arrow keys do not scroll the list.
        if (showNewFolderDialog) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                handleNewFolderDialogConfirm();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeDialog();
                return true;
            }
            if (newFolderNameBox != null) {
                return newFolderNameBox.keyPressed(event);
            }
            return true;
        }
        
        // Escape goes through onClose, so the selection and highlights are cleared.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        
        // Up and Down move one row, Page Up and Page Down move maxVisible rows, and Home and End
        // jump to either end, each clamped to 0 through maxScroll; these keys are consumed even
        // while the search field has focus.
        int maxScroll = Math.max(0, getTotalItems() - maxVisible);
        
        if (keyCode == GLFW.GLFW_KEY_UP) {
            scrollOffset = Math.max(0, scrollOffset - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            scrollOffset = Math.max(0, scrollOffset - maxVisible);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            scrollOffset = Math.min(maxScroll, scrollOffset + maxVisible);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_HOME) {
            scrollOffset = 0;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_END) {
            scrollOffset = maxScroll;
            return true;
        }
        
        return super.keyPressed(event);
    }
    
    /**
     * Enter path of the name dialog; keep it in step with handleNewFolderDialogClick.
     */
    private void handleNewFolderDialogConfirm() {
        String name = newFolderNameBox != null ? newFolderNameBox.getValue().trim() : "";
        if (!name.isEmpty()) {
            if (renameFolderName != null && !renameFolderName.isEmpty()) {
                RedstoneFolderManager.getInstance().renameFolder(selectedFolderId, name);
                renameFolderName = "";
            } else {
                RedstoneFolderManager.getInstance().createFolder(name);
            }
            playClick();
            closeDialog();
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }
    
    @Override
    public void onClose() {
        // Empties the shared static selection and the world highlights, and stores the query so
        // the next init restores it.
        selectedForDeletion.clear();
        RedstoneHighlightRenderer.clear();
        if (searchField != null) {
            lastSearchText = searchField.getValue();
        }
        super.onClose();
    }
}
