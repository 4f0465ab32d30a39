// Stand-in for Brigadier's CommandDispatcher: parses a typed line against the registered tree and
// runs its command, or lists the completions for a line being typed. Nodes whose requirement fails
// are invisible to that source.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    /**
     * In this stub a line is split into whitespace-free runs or double-quoted strings whatever the
     * argument type; in Brigadier, each argument type reads its own text from a StringReader.
     */
    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|\\S+");
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completes the last word of the input; nothing when the words before it don't parse. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(start));
        Map<String, Object> arguments = new HashMap<>();
        try {
            for (ArgumentBuilder<S, ?> child : walk(input.substring(0, start), source, arguments).getArguments()) {
                if (child.getRequirement().test(source)) {
                    child.listSuggestions(new CommandContext<>(source, arguments), builder);
                }
            }
        } catch (CommandSyntaxException e) {
            // Nothing to complete after a line that doesn't parse.
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> walk(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Matcher words = WORD.matcher(input);
        while (words.find()) {
            node = next(node, words.group(), source, arguments);
        }
        return node;
    }

    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command");
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            try {
                // Takes the first child in registration order that passes its requirement and
                // parses, whereas Brigadier tries every candidate and keeps the best parse.
                if (child.getRequirement().test(source) && child.parse(word, arguments)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
