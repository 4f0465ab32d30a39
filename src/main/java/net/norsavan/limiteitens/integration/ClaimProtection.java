package net.norsavan.limiteitens.integration;

import net.norsavan.limiteitens.integration.ftbchunks.FTBChunksIntegration;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public class ClaimProtection {
    
    /**
     * Without FTB Chunks every position is allowed; otherwise FTB Chunks decides.
     */
    public static boolean canPlaceBlock(ServerPlayer player, BlockPos pos) {
        // Verifica se está em chunk protegido pelo FTB Chunks
        if (FTBChunksIntegration.isFTBChunksAvailable()) {
            return FTBChunksIntegration.canPlayerBuild(player, pos);
        }
        
        // Se FTB Chunks não estiver disponível, permite construção normal
        return true;
    }
    
    /**
     * The text depends only on FTB Chunks availability; player and pos are unused. The § codes are
     * Minecraft colour codes.
     */
    public static String getErrorMessage(ServerPlayer player, BlockPos pos) {
        if (FTBChunksIntegration.isFTBChunksAvailable()) {
            return "§c✖ Você precisa estar em uma área protegida do FTB Chunks!\n§7Use /ftbchunks claims para proteger esta área.";
        }
        return "§c✖ Área não protegida!";
    }
}
