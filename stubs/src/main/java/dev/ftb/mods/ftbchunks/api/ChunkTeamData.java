// Stand-in for FTB Chunks' ChunkTeamData: a team's claim data, with the players it takes as allies.
package dev.ftb.mods.ftbchunks.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;

public class ChunkTeamData {
    private final Team team;
    private final Set<UUID> allies = new HashSet<>();

    public ChunkTeamData(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public void addAlly(UUID player) {
        allies.add(player);
    }

    public boolean isAlly(UUID player) {
        return allies.contains(player);
    }
}
