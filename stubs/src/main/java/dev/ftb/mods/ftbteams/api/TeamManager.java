// Stand-in for FTB Teams' TeamManager: which team each player is in. A player who joins gets a team
// of their own, named after them, and may then join another player's team.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class TeamManager {
    private final Map<UUID, Team> teamOfPlayer = new HashMap<>();

    public Optional<Team> getTeamForPlayerID(UUID player) {
        return Optional.ofNullable(teamOfPlayer.get(player));
    }

    public void playerLoggedIn(UUID player, String name) {
        teamOfPlayer.computeIfAbsent(player, id -> new Team(id, name, id));
    }

    public void joinTeam(UUID player, Team team) {
        teamOfPlayer.put(player, team);
    }
}
