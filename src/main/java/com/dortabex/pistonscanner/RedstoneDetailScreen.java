/*
 * Shows one category of scanned redstone components as a scrollable table, and lets the player
 * highlight blocks in the world, mark rows, and delete or move the marked rows. The marked set is
 * shared with whoever opened this screen, so every toggle made here is seen there too, while the
 * row list is a private copy. Rendering and click handling each recompute the same pixel geometry
 * for rows, bottom buttons and dialogs, so a layout change must be made in both places. At most
 * one dialog is open at a time, and while it is open, both drawing and clicks skip the table and
 * go only to that dialog.
 */
package com.dortabex.pistonscanner;

import com.dortabex.pistonscanner.render.RedstoneHighlightRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * 分类详情界面
 * 右键切换选中 | 左键高亮该方块并关闭界面
 */
public class RedstoneDetailScreen extends Screen {

    /**
     * Screen title handed to the superclass; the header drawn at the top of the screen uses the
     * category_count text instead.
     */
    private static final Component TITLE = Component.translatable("screen.pistonscanner.detail");

    // 颜色常量
    private static final int PANEL_BG      = 0xDD0A0A14;  // 半透明深色
    private static final int ITEM_BG       = 0xCC000000;  // 半透明黑
    private static final int HOVER_BG      = 0xCC333333;  // 悬停深灰
    private static final int SELECTED_BG   = 0xCC224422;  // 选中深绿
    private static final int BORDER_COLOR  = 0xFF333333;

    private final String categoryName;
    private final List<RedstoneComponentData> items;
    /**
     * Held by reference, not copied, so marks added or removed by right-click, and the clear after
     * a delete, are visible to the caller that passed this set in.
     */
    private final Set<UUID> selectedForDeletion; // 从父界面传入
    /**
     * Index of the first visible row; scrolling keeps it within 0..max(0, items.size() -
     * maxVisible).
     */
    private int scrollOffset = 0;
    /**
     * Number of table rows that fit on screen; it is recomputed each time init runs.
     */
    private int maxVisible;

    // 持续高亮的方块位置
    private final Set<BlockPos> highlightedPositions = new HashSet<>();

    /**
     * Row height in pixels, shared by row layout, hit-testing, maxVisible and the scrollbar track.
     */
    private static final int ROW_H = 24;

    /** 删除确认对话框状态 */
    private boolean showDeleteConfirm = false;
    /** 移动到页签对话框状态 */
    private boolean showMoveFolder = false;
    private float scrollAccumulator = 0.0F;

    /**
     * Copies the given list, so later changes to the caller's list do not shift rows here, but
     * keeps the selection set by reference.
     */
    protected RedstoneDetailScreen(String categoryName, List<RedstoneComponentData> items,
                                   Set<UUID> selectedForDeletion) {
        super(TITLE);
        this.categoryName = categoryName;
        this.items = new ArrayList<>(items);
        this.selectedForDeletion = selectedForDeletion;
    }

    @Override
    protected void init() {
        // Reserves 100 pixels for the header and the bottom bar; for example, a 340-pixel-high
        // screen gives (340 - 100) / 24 = 10 rows.
        maxVisible = (this.height - 100) / ROW_H;
    }

    @Override
    public void tick() {
        super.tick();
        // Refreshes each row's live state once per client tick, in addition to the per-frame
        // refresh done during rendering.
        for (RedstoneComponentData data : items) {
            data.refreshState();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mx, int my, float delta) {
        // 每帧刷新实时状态
        for (RedstoneComponentData data : items) {
            data.refreshState();
        }
        // 背景
        guiGraphics.fill(0, 0, this.width, this.height, PANEL_BG);

        // 标题 + 数量
        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.category_count", categoryName, items.size()),
                this.width / 2, 6, 0xFFFFFFFF);

        // 底部操作按钮
        drawGlassButton(guiGraphics, mx, my, 10, this.height - 28, 70, 20,
                Component.translatable("gui.pistonscanner.back").getString());
        // The x positions and widths of these buttons must match the hit ranges in mouseClicked:
        // 10..80, 85..165, 170..240 and 245..315.
        drawGlassButton(guiGraphics, mx, my, 85, this.height - 28, 80, 20,
                Component.translatable("gui.pistonscanner.clear_highlight").getString());
        drawGlassButton(guiGraphics, mx, my, 170, this.height - 28, 70, 20,
                Component.translatable("gui.pistonscanner.delete_selected").getString());
        drawGlassButton(guiGraphics, mx, my, 245, this.height - 28, 70, 20,
                Component.translatable("gui.pistonscanner.move_to_folder").getString());

        // 操作说明
        guiGraphics.text(this.font,
                Component.translatable("gui.pistonscanner.detail_hint"),
                10, this.height - 48, 0xFF888888);

        // === 确认对话框 ===
        if (showDeleteConfirm) {
            // The dialog is drawn over the background and footer; returning here skips the table
            // and the superclass rendering for this frame.
            renderDeleteConfirm(guiGraphics, mx, my);
            return;
        }
        if (showMoveFolder) {
            renderMoveFolderDialog(guiGraphics, mx, my);
            return;
        }

        // === 列表 ===
        // 列头
        guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.col.name"), 10, 30, 0xFF888888);
        guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.col.dimension"), 140, 30, 0xFF888888);
        guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.col.position"), 220, 30, 0xFF888888);
        guiGraphics.text(this.font,Component.translatable("gui.pistonscanner.col.active"), 330, 30, 0xFF888888);
        guiGraphics.text(this.font,Component.translatable("gui.pistonscanner.col.mechanical"), 370, 30, 0xFF888888);
        guiGraphics.text(this.font,Component.translatable("gui.pistonscanner.col.status"), 410, 30, 0xFF888888);
        guiGraphics.text(this.font,Component.translatable("gui.pistonscanner.col.locate"), 450, 30, 0xFF888888);
        guiGraphics.text(this.font,Component.translatable("gui.pistonscanner.col.select"), 500, 30, 0xFF888888);

        // A 1-pixel separator under the column headers; rows start at y 52, just below it.
        guiGraphics.fill(5, 48, this.width - 5, 49, BORDER_COLOR);

        int listY = 52;
        // end is capped at the list size, so a short list or the last page never indexes past the
        // end.
        int end = Math.min(scrollOffset + maxVisible, items.size());
        for (int i = scrollOffset; i < end; i++) {
            RedstoneComponentData d = items.get(i);
            // Rows are placed relative to the first visible index, so row scrollOffset is always
            // drawn at y 52.
            int iy = listY + (i - scrollOffset) * ROW_H;
            boolean hover = mx >= 5 && mx <= this.width - 5 && my >= iy && my < iy + ROW_H;
            boolean isSelected = selectedForDeletion.contains(d.getId());

            // 背景
            int bg;
            // Marked rows take priority over hover; unmarked, unhovered rows alternate between two
            // backgrounds by absolute index, so each stripe stays with its row while scrolling.
            if (isSelected) bg = SELECTED_BG;
            else if (hover) bg = HOVER_BG;
            else bg = (i % 2 == 0) ? ITEM_BG : 0x88000000;
            guiGraphics.fill(5, iy, this.width - 5, iy + ROW_H, bg);

            // 名称
            String name = d.getBlockDisplayName().length() > 12 ? d.getBlockDisplayName().substring(0, 11) + "..." : d.getBlockDisplayName();
            // Names longer than 12 characters are cut to their first 11 plus "...", so a
            // 15-character name shows 11 characters and the ellipsis.
            guiGraphics.text(this.font, "§f" + name, 10, iy + 6, 0xFFFFFFFF);

            // 维度
            String dim = d.getDimensionDisplayName().getString();
            // Dimension names longer than 8 characters keep their first 7 and a trailing dot.
            if (dim.length() > 8) dim = dim.substring(0, 7) + ".";
            guiGraphics.text(this.font, dim, 140, iy + 6, 0xFFAAAAAA);

            // 坐标
            BlockPos p = d.getPosition();
            guiGraphics.text(this.font, String.format("§7%d, %d, %d", p.getX(), p.getY(), p.getZ()),
                    220, iy + 6, 0xFFCCCCCC);

            // 开启状态
            guiGraphics.text(this.font, d.getActiveDisplay(), 330, iy + 6, 0xFFCCCCCC);

            // 机械状态
            guiGraphics.text(this.font, d.getExtendedDisplay(), 370, iy + 6, 0xFFCCCCCC);

            // 故障状态
            guiGraphics.text(this.font, d.getFaultyDisplay(), 410, iy + 6, 0xFFCCCCCC);

            // 定位按钮
            int btnX = 450, btnY = iy + 2, btnW = 40, btnH = 20;
            // Hover uses inclusive edges, matching the locate hit-test in mouseClicked.
            boolean btnHover = mx >= btnX && mx <= btnX + btnW && my >= btnY && my <= btnY + btnH;
            // The located label follows highlightedPositions, so it only reflects toggles made on
            // this screen instance.
            boolean isHighlighted = highlightedPositions.contains(d.getPosition());
            guiGraphics.fill(btnX, btnY, btnX + btnW, btnY + btnH,
                    isHighlighted ? SELECTED_BG : (btnHover ? HOVER_BG : ITEM_BG));
            drawCenteredText(guiGraphics, this.font,
                    isHighlighted ? Component.translatable("gui.pistonscanner.located_mark").getString() : Component.translatable("gui.pistonscanner.locate").getString(),
                    btnX + btnW / 2, btnY + 4,
                    btnHover ? 0xFFFFFF55 : 0xFFCCCCCC);

            // 选择状态
            int selX = 500;
            guiGraphics.text(this.font,
                    isSelected ? "§a☑" : "§7☐",
                    selX, iy + 6,
                    isSelected ? 0xFFAAFFAA : 0xFF888888);
        }

        // 滚动条
        if (items.size() > maxVisible) {
            // The track is the list height minus the 20-pixel thumb, so at maximum scroll the
            // thumb's bottom lines up with the list's bottom edge.
            int barTotal = maxVisible * ROW_H - 20;
            if (barTotal > 0) {
                // For example, with 30 items, 10 visible rows (barTotal 220) and scrollOffset 10,
                // the offset is 10 / 20 * 220 = 110, so the thumb starts at y 162.
                int barY = listY + (int)((float) scrollOffset / Math.max(1, items.size() - maxVisible) * barTotal);
                guiGraphics.fill(this.width - 4, barY, this.width - 2, barY + 20, 0xCCCCCCCC);
            }
        }

        // Lets the superclass draw its own widgets after the table.
        super.extractRenderState(guiGraphics, mx, my, delta);
    }

    // ========== GUI 辅助 ==========

    private void drawGlassButton(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, String text) {
        // x and y are the top-left corner, and hover includes the right and bottom edges. Text is
        // offset by (h - 8) / 2, which is 6 pixels for the 20-pixel buttons used here.
        boolean hover = mx >= x && mx <= x + w && my >= y && my <= y + h;
        guiGraphics.fill(x, y, x + w, y + h, hover ? HOVER_BG : ITEM_BG);
        drawCenteredText(guiGraphics, this.font, Component.literal(text), x + w / 2, y + (h - 8) / 2, hover ? 0xFFFFFF55 : 0xFFCCCCCC);
    }

    // ========== 删除确认对话框 ==========

    private void renderDeleteConfirm(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        int cx = this.width / 2, cy = this.height / 2;
        int w = 280, h = 110;
        // A 280 by 110 panel centered on the screen, framed by the four 1-pixel strips drawn after
        // it.
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, 0xDD222222);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy - h / 2 + 1, 0xFFFF4444);
        guiGraphics.fill(cx - w / 2, cy + h / 2 - 1, cx + w / 2, cy + h / 2, 0xFFFF4444);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx - w / 2 + 1, cy + h / 2, 0xFFFF4444);
        guiGraphics.fill(cx + w / 2 - 1, cy - h / 2, cx + w / 2, cy + h / 2, 0xFFFF4444);

        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.confirm_delete"),
                cx, cy - 38, 0xFFFFFFFF);
        // Counts the whole shared set, which need not be limited to this category's rows.
        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.confirm_delete_msg", selectedForDeletion.size()),
                cx, cy - 18, 0xFFCCCCCC);
        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.not_recoverable"),
                cx, cy + 2, 0xFFFF6666);

        int btnY = cy + 24;
        // These Yes and No hit areas must stay equal to those in handleDeleteConfirmClick, which
        // repeats cx ± 10..80 and btnY = cy + 24.
        boolean hoverYes = mx >= cx - 80 && mx <= cx - 10 && my >= btnY && my <= btnY + 20;
        boolean hoverNo = mx >= cx + 10 && mx <= cx + 80 && my >= btnY && my <= btnY + 20;
        guiGraphics.fill(cx - 80, btnY, cx - 10, btnY + 20, hoverYes ? 0xCCFF4444 : 0xCCAA2222);
        guiGraphics.fill(cx + 10, btnY, cx + 80, btnY + 20, hoverNo ? 0xCC444444 : 0xCC222222);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.confirm_delete"), cx - 45, btnY + 6, 0xFFFFFFFF);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.cancel"), cx + 45, btnY + 6, 0xFFFFFFFF);
    }

    // ========== 移动对话框 ==========

    private void renderMoveFolderDialog(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        int cx = this.width / 2, cy = this.height / 2;
        // The dialog grows by 22 pixels per folder, leaving room for the title above the rows and
        // the Cancel button below them. For example, 3 folders give 60 + 66 = 126. Fewer folders
        // are raised to the 100-pixel minimum on the next line.
        int w = 280, h = 60 + RedstoneFolderManager.getInstance().getFolders().size() * 22;
        if (h < 100) h = 100;
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, 0xDD222222);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx + w / 2, cy - h / 2 + 1, 0xFF44AAFF);
        guiGraphics.fill(cx - w / 2, cy + h / 2 - 1, cx + w / 2, cy + h / 2, 0xFF44AAFF);
        guiGraphics.fill(cx - w / 2, cy - h / 2, cx - w / 2 + 1, cy + h / 2, 0xFF44AAFF);
        guiGraphics.fill(cx + w / 2 - 1, cy - h / 2, cx + w / 2, cy + h / 2, 0xFF44AAFF);

        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.move_dialog", selectedForDeletion.size()),
                cx, cy - h / 2 + 12, 0xFFFFFFFF);

        List<RedstoneFolder> folders = RedstoneFolderManager.getInstance().getFolders();
        int folderY = cy - h / 2 + 30;
        // Every folder is drawn inside the dialog frame. The click handler uses the same 22-pixel
        // step, so hit areas match what is drawn.
        for (RedstoneFolder f : folders) {
            // Rows use an exclusive bottom edge, and handleMoveFolderClick tests the same range.
            boolean hover = mx >= cx - w / 2 + 5 && mx <= cx + w / 2 - 5 && my >= folderY && my < folderY + 20;
            guiGraphics.fill(cx - w / 2 + 5, folderY, cx + w / 2 - 5, folderY + 20,
                    hover ? HOVER_BG : 0x66000000);
            // The label joins a marker chosen by isFavorite, the folder name, and the folder's
            // current block count.
            String label = (f.isFavorite() ? "\u2b50 " : "\ud83d\udcc1 ") + f.getName() + " \u00a77(" + f.getBlockCount() + ")";
            guiGraphics.text(this.font, label, cx - w / 2 + 10, folderY + 6, 0xFFCCCCCC);
            folderY += 22;
        }

        // Cancel sits 28 pixels above the dialog's bottom edge; with h = 60 + 22n, the last folder
        // row ends at least 4 pixels above it, so the two never overlap.
        int btnY = cy + h / 2 - 28;
        boolean hoverCancel = mx >= cx - 40 && mx <= cx + 40 && my >= btnY && my <= btnY + 20;
        guiGraphics.fill(cx - 40, btnY, cx + 40, btnY + 20, hoverCancel ? 0xCC444444 : 0xCC222222);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.cancel"), cx, btnY + 6, 0xFFFFFFFF);
    }

    // ========== 交互 ==========

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Superclass widgets get the click first; only clicks they leave unclaimed reach the
        // dialogs, buttons and table.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x();
        double my = event.y();
        int btn = event.button();

        // 删除确认对话框
        if (showDeleteConfirm) {
            // While a dialog is open, every click goes to it; a miss returns false and leaves the
            // dialog open.
            return handleDeleteConfirmClick(mx, my);
        }
        // 移动对话框
        if (showMoveFolder) {
            return handleMoveFolderClick(mx, my);
        }

        // 底部按钮
        if (mx >= 10 && mx <= 80 && my >= this.height - 28 && my <= this.height - 8) {
            playClick();
            // 返回仓库主界面，保留当前高亮
            Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen());
            return true;
        }
        if (mx >= 85 && mx <= 165 && my >= this.height - 28 && my <= this.height - 8) {
            playClick();
            // Clears both this screen's set and the renderer, so the world highlights and the
            // located labels go away together.
            highlightedPositions.clear();
            RedstoneHighlightRenderer.clear();
            return true;
        }
        if (mx >= 170 && mx <= 240 && my >= this.height - 28 && my <= this.height - 8) {
            playClick();
            // With nothing marked, the click is still consumed but no dialog opens; the move
            // button below behaves the same way.
            if (!selectedForDeletion.isEmpty()) {
                showDeleteConfirm = true;
            }
            return true;
        }
        if (mx >= 245 && mx <= 315 && my >= this.height - 28 && my <= this.height - 8) {
            playClick();
            if (!selectedForDeletion.isEmpty()) {
                showMoveFolder = true;
            }
            return true;
        }

        // 列表
        int listY = 52;
        int end = Math.min(scrollOffset + maxVisible, items.size());
        for (int i = scrollOffset; i < end; i++) {
            RedstoneComponentData d = items.get(i);
            int iy = listY + (i - scrollOffset) * ROW_H;
            BlockPos pos = d.getPosition();

            // 定位按钮
            int btnX = 450, btnY = iy + 2, btnW = 40, btnH = 20;
            // The locate button is checked before the row area and responds to any mouse button.
            if (mx >= btnX && mx <= btnX + btnW && my >= btnY && my <= btnY + btnH) {
                playClick();
                if (highlightedPositions.contains(pos)) {
                    highlightedPositions.remove(pos);
                    // When the last position is removed, the renderer is cleared instead of being
                    // given an empty set.
                    if (highlightedPositions.isEmpty()) RedstoneHighlightRenderer.clear();
                    else RedstoneHighlightRenderer.updateHighlights(highlightedPositions);
                } else {
                    highlightedPositions.add(pos);
                    RedstoneHighlightRenderer.updateHighlights(highlightedPositions);
                }
                return true;
            }

            // 行区域：左键高亮，右键切换选中
            if (mx >= 5 && mx <= btnX - 2 && my >= iy && my < iy + ROW_H) {
                // The row area stops 2 pixels left of the locate button, so the two never overlap.
                // Buttons other than left and right fall through, and the loop moves on to the
                // next row.
                if (btn == 0) {
                    // 左键：高亮该方块
                    playClick();
                    // 清除之前的高亮，只高亮这一个
                    highlightedPositions.clear();
                    // Only this block stays highlighted; the screen then closes to the world, and
                    // a chat line names the block and its position.
                    highlightedPositions.add(pos);
                    RedstoneHighlightRenderer.updateHighlights(highlightedPositions);
                    // 关闭 GUI 进入游戏世界
                    Minecraft.getInstance().gui.setScreen(null);
                    // 发送聊天消息
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.sendSystemMessage(
                                Component.translatable("message.pistonscanner.highlighted",
                                        d.getBlockDisplayName(), pos.toShortString()));
                    }
                    return true;
                } else if (btn == 1) {
                    // 右键：切换选中删除
                    playClick();
                    // Toggles the row's id in the shared set, so the mark also shows in the
                    // caller.
                    UUID id = d.getId();
                    if (selectedForDeletion.contains(id)) {
                        selectedForDeletion.remove(id);
                    } else {
                        selectedForDeletion.add(id);
                    }
                    return true;
                }
            }
        }
        // Clicks outside every button and every visible row are not consumed.
        return false;
    }

    /** 处理删除确认对话框点击 */
    private boolean handleDeleteConfirmClick(double mx, double my) {
        int cx = this.width / 2, cy = this.height / 2;
        int btnY = cy + 24;
        if (mx >= cx - 80 && mx <= cx - 10 && my >= btnY && my <= btnY + 20) {
            // 确认删除
            for (UUID id : selectedForDeletion) {
                // Each marked id is removed from storage, and save runs once after the loop rather
                // than once per id.
                RedstoneRepositoryStorage.getInstance().removeData(id);
            }
            selectedForDeletion.clear();
            showDeleteConfirm = false;
            RedstoneRepositoryStorage.getInstance().save();
            playClick();
            // A new repository screen replaces this one, whose copied row list would still contain
            // the deleted entries.
            Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen());
            return true;
        }
        if (mx >= cx + 10 && mx <= cx + 80 && my >= btnY && my <= btnY + 20) {
            // Cancel closes the dialog and keeps the marks.
            showDeleteConfirm = false;
            playClick();
            return true;
        }
        return false;
    }

    /** 处理移动到页签对话框点击 */
    private boolean handleMoveFolderClick(double mx, double my) {
        int cx = this.width / 2, cy = this.height / 2;
        // Uses the same formula as renderMoveFolderDialog, reading the folder count at click time,
        // so the hit areas match the rows as drawn.
        int w = 280, h = 60 + RedstoneFolderManager.getInstance().getFolders().size() * 22;
        if (h < 100) h = 100;

        // 取消按钮
        int btnY = cy + h / 2 - 28;
        // Cancel is tested before the folder rows.
        if (mx >= cx - 40 && mx <= cx + 40 && my >= btnY && my <= btnY + 20) {
            playClick();
            showMoveFolder = false;
            return true;
        }

        // 文件夹列表
        List<RedstoneFolder> folders = RedstoneFolderManager.getInstance().getFolders();
        int folderY = cy - h / 2 + 30;
        for (RedstoneFolder f : folders) {
            if (mx >= cx - w / 2 + 5 && mx <= cx + w / 2 - 5 && my >= folderY && my < folderY + 20) {
                // The manager receives a copy of the marked ids; after the move, the marks stay
                // set and the dialog closes.
                RedstoneFolderManager.getInstance().moveBlocksToFolder(f.getId(), new HashSet<>(selectedForDeletion));
                playClick();
                showMoveFolder = false;
                return true;
            }
            folderY += 22;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        // A positive amount scrolls up one row and a negative amount down one, kept within
        // 0..max(0, size - maxVisible); for example, 25 items with 10 rows allow offsets 0..15.
        // Returns true wherever the mouse is, even while a dialog is open.
        if (verticalAmount > 0) scrollOffset = Math.max(0, scrollOffset - 1);
        else if (verticalAmount < 0) {
            int maxScroll = Math.max(0, items.size() - maxVisible);
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // The first Escape closes an open dialog, and a second Escape returns to the repository
        // screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // ESC：关闭对话框或返回
            if (showDeleteConfirm || showMoveFolder) {
                // Escape is consumed in both branches and never reaches super.keyPressed.
                showDeleteConfirm = false;
                showMoveFolder = false;
                return true;
            }
            // 返回仓库主界面
            Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen());
            return true;
        }
        int maxScroll = Math.max(0, items.size() - maxVisible);
        // Each result is clamped to the range 0..maxScroll.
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
            // Page keys move by one screenful; for example, with offset 12, maxScroll 15 and
            // maxVisible 10, Page Down gives min(15, 22) = 15.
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
        // All other keys go to the superclass.
        return super.keyPressed(event);
    }

    /**
     * Returning false keeps a single-player game running while this screen is open, so the
     * per-tick and per-frame refreshes can show live changes.
     */
    @Override
    public boolean isPauseScreen() { return false; }
    @Override
    public boolean shouldCloseOnEsc() { return true; }

    // ========== 工具方法 ==========

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, String text, int x, int y, int color) {
        // x is the center point; half the measured width is subtracted using integer division.
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, Component text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Plays the UI button click sound through the client sound manager.
     */
    private void playClick() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.3f));
    }
}
