/*
 * Supplies tab-completion suggestions for the cc command, which CC registers it for, choosing them
 * from how many arguments are typed and what the earlier ones are. It returns the whole candidate
 * list for that position without filtering by the partly typed word. The config and perms options
 * are gated on the cc.admin permission. Curse types come from CCTracked.CType in lower case, and
 * player names come from the server's online or offline player lists.
 */
package inc.alexis.cursus;

import inc.alexis.cursus.model.CCTracked;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CRT implements TabCompleter {
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // A fresh list is returned on every call, and it is empty when the argument count or
        // earlier words match no case, so the caller never receives null.
        ArrayList<String> com = new ArrayList<>();
        switch (args.length) {
            case 1:
                com.add("curse");
                com.add("uncurse");
                // Non-admins are offered only curse, uncurse and info as the first word.
                if (sender.hasPermission("cc.admin")) {
                    com.add("config");
                    com.add("perms");
                }
                com.add("info");
                break;
            case 2:
                // The string switch compares exactly, so a first word typed in another case, such
                // as Curse, gets no suggestions at this position.
                switch (args[0]) {
                    case "curse":
                    case "uncurse":
                        com.add("mob");
                        com.add("item");
                        com.add("player");
                        break;
                    case "info":
                        com.add("curse");
                        // For info, every curse type name is offered in lower case after the curse
                        // topic; admins also get the config keys and permission topics below.
                        com.addAll(Arrays.asList(CCTracked.CType.values()).stream().map(s -> s.toString().toLowerCase()).collect(Collectors.toList()));
                        if (sender.hasPermission("cc.admin")) {
                            com.add("config");
                            com.add("visibleonitems");
                            com.add("visibleonmobs");
                            com.add("visibleonplayers");
                            com.add("cursebylook");
                            com.add("cursebyarg");
                            com.add("undeadonapples");
                            com.add("undeadonmobs");
                            com.add("creeperbreakblocks");
                            com.add("perms");
                            com.add("pass");
                            com.add("curse");
                            com.add("admin");
                        }
                        break;
                    case "config":
                        // These are the same eight keys that info offers to admins.
                        if (sender.hasPermission("cc.admin")) {
                            com.add("visibleonitems");
                            com.add("visibleonmobs");
                            com.add("visibleonplayers");
                            com.add("cursebylook");
                            com.add("cursebyarg");
                            com.add("undeadonapples");
                            com.add("undeadonmobs");
                            com.add("creeperbreakblocks");
                        }
                        break;
                    case "perms":
                        if (sender.hasPermission("cc.admin")) {
                            com.add("pass");
                            com.add("curse");
                            com.add("admin");
                            com.add("purge");
                        }
                        break;
                }
                break;
            case 3:
                switch (args[0]) {
                    case "curse":
                        // The third word after curse may be either a player name or a curse type,
                        // so both sets are offered together, whatever the second word is.
                        com.addAll(Bukkit.getOnlinePlayers().stream().map(p -> p.getName()).collect(Collectors.toList()));
                        com.addAll(Arrays.asList(CCTracked.CType.values()).stream().map(s -> s.toString().toLowerCase()).collect(Collectors.toList()));
                        break;
                    case "uncurse":
                        if (args[1].equalsIgnoreCase("player")) {
                            com.addAll(Bukkit.getOnlinePlayers().stream().map(p -> p.getName()).collect(Collectors.toList()));
                        }
                        break;
                    case "config":
                        // On and off are offered whenever the first word is config, with no
                        // permission check at this position.
                        com.add("on");
                        com.add("off");
                        break;
                    case "perms":
                        // Permission subcommands other than purge take a player name, including
                        // players who are offline; purge takes none.
                        if (!args[1].equalsIgnoreCase("purge"))
                            com.addAll(Arrays.asList(Bukkit.getOfflinePlayers()).stream().map(p -> p.getName()).collect(Collectors.toList()));
                        break;
                }
                break;
            case 4:
                // Curse types are offered in fourth position only when the third word exactly
                // matches an online player's name, which is the form that names a player before
                // the type.
                if (args[0].equalsIgnoreCase("curse") && Bukkit.getOnlinePlayers().stream().map(p -> p.getName()).collect(Collectors.toList()).contains(args[2])) {
                    com.addAll(Arrays.asList(CCTracked.CType.values()).stream().map(s -> s.toString().toLowerCase()).collect(Collectors.toList()));
                }
        }
        return com;
    }
}
