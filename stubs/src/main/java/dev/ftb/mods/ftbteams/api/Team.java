// Stand-in for FTB Teams' Team: a named team, owned by one player.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public class Team {
    private final UUID id;
    private final String name;
    private final UUID owner;

    public Team(UUID id, String name, UUID owner) {
        this.id = id;
        this.name = name;
        this.owner = owner;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID getOwner() {
        return owner;
    }
}
