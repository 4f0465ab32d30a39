// Stand-in for FTB Chunks' ClaimedChunkManager: the claimed chunks and each team's claim data. A
// chunk is claimed by the first team that claims it.
package dev.ftb.mods.ftbchunks.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> claims = new HashMap<>();
    private final Map<UUID, ChunkTeamData> teamData = new HashMap<>();

    /** The claimed chunk there, or null for an unclaimed chunk. */
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return claims.get(pos);
    }

    public ChunkTeamData getOrCreateData(Team team) {
        return teamData.computeIfAbsent(team.getId(), id -> new ChunkTeamData(team));
    }

    /** False when another claim holds the chunk already. */
    public boolean claim(ChunkDimPos pos, Team team) {
        ClaimedChunk claimed = claims.computeIfAbsent(pos, chunk -> new ClaimedChunk(getOrCreateData(team)));
        return claimed.getTeamData().getTeam() == team;
    }
}
