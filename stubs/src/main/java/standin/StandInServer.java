// Stand-in for a Minecraft server: loads plug-in jars from their plugin.yml, runs the scheduler at
// 20 ticks a second and turns console lines into the events that a player's actions cause.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private long currentTick;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(strip(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Takes the paths of plug-in jars, then console lines until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        for (String jar : args) {
            URL url = new File(jar).toURI().toURL();
            server.load(new URLClassLoader(new URL[] {url}, StandInServer.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                lines.add(in.nextLine().trim());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // A tick passes whenever no console line comes within 50 ms
        for (String line; !"stop".equals(line = lines.poll(50, TimeUnit.MILLISECONDS));) {
            if (line == null) {
                server.tick();
            } else if (!line.isEmpty()) {
                server.handle(line);
            }
        }
        server.stop();
    }

    /** Loads a plug-in as a server does: plugin.yml, then its main class, then onEnable. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", new HashMap<>());
        JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.printf("[%tT %s]: [%s] %s%n", record.getMillis(), record.getLevel(), name, record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, logger, commands.keySet());
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    /** One console line; see the README for its verbs. */
    public void handle(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join":
                    // Joining again under a name replaces that player with a new UUID and an empty
                    // inventory; on a real server a player's UUID stays the same.
                    players.put(words[1], new StandInPlayer(words[1], words.length > 2 && words[2].equals("op")));
                    break;
                case "give":
                    ItemStack item = new ItemStack(Material.valueOf(words[3]));
                    for (int i = 4; i + 1 < words.length; i += 2) {
                        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(words[i]));
                        if (enchantment == null) {
                            throw new IllegalArgumentException("Unknown enchantment: " + words[i]);
                        }
                        item.addUnsafeEnchantment(enchantment, Integer.parseInt(words[i + 1]));
                    }
                    player(words[1]).inventory.setItem(Integer.parseInt(words[2]), item);
                    break;
                case "mine":
                    Material block = Material.valueOf(words[2]);
                    callEvent(new BlockDamageEvent(player(words[1]), () -> block));
                    break;
                case "hit":
                    // The target only has to be a joined player: the plug-in looks at the damager
                    player(words[2]);
                    callEvent(new EntityDamageByEntityEvent(player(words[1])));
                    break;
                case "slot":
                    player(words[1]).inventory.setHeldItemSlot(Integer.parseInt(words[2]));
                    break;
                case "click":
                    StandInPlayer player = player(words[1]);
                    InventoryClickEvent click = new InventoryClickEvent(player.view, player, Integer.parseInt(words[2]));
                    callEvent(click);
                    out.println("Click " + (click.isCancelled() ? "cancelled" : "not cancelled"));
                    break;
                case "cmd":
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    command(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
                    break;
                case "wait":
                    for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end;) {
                        Thread.sleep(50);
                        tick();
                    }
                    break;
                default:
                    out.println("Unknown verb: " + words[0]);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e.getMessage());
        }
    }

    /** One server tick: runs each task whose time has come. */
    public void tick() {
        currentTick++;
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            if (task.next == currentTick) {
                task.next += task.period;
                task.runnable.run();
            }
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("Unknown player: " + name);
        }
        return player;
    }

    private void command(CommandSender sender, String label, String[] args) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                // Unlike Bukkit, no command permission is tested, and a false result is ignored
                // instead of sending the usage text.
                command.getExecutor().onCommand(sender, command, label, args);
                return;
            }
        }
        out.println("Unknown command: " + label);
    }

    private void callEvent(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            // Handlers run in registration order, since this stub has no event priorities; only
            // the parameter type decides which handlers get an event.
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    // A handler's exception stops the handlers after it and reaches handle, which
                    // prints an Error line; Bukkit logs it and goes on to the rest.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause(), e);
                }
            }
        }
    }

    private static String strip(String text) {
        return text.replaceAll("\u00A7.", "");
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.uuid.equals(id)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, whereas a Bukkit inventory keeps it as its holder.
        return new Chest(title, size);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found through getMethods, and the plugin argument is ignored;
        // Bukkit also registers non-public handlers declared on the class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new AbstractMap.SimpleEntry<>(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task timer = new Task(task, currentTick + Math.max(1, delay), period);
        // Tasks stay in the list for good, and the returned task has no cancel, unlike Bukkit's
        // BukkitTask.
        tasks.add(timer);
        return timer;
    }

    private static class Task implements BukkitTask {

        private final Runnable runnable;
        private long next;
        private final long period;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private static class Chest implements Inventory {

        final String title;
        final ItemStack[] items;

        Chest(String title, int size) {
            this.title = title;
            this.items = new ItemStack[size];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }
    }

    /** A player's own 41 slots; 0 to 8 are the hotbar. */
    private class OwnInventory extends Chest implements PlayerInventory {

        private final StandInPlayer player;
        private int heldSlot;

        OwnInventory(StandInPlayer player) {
            super("Crafting", 41);
            this.player = player;
        }

        @Override
        public int getHeldItemSlot() {
            return heldSlot;
        }

        @Override
        public void setHeldItemSlot(int slot) {
            // Any slot is accepted here; Bukkit rejects one outside the hotbar's 0 to 8.
            heldSlot = slot;
            ItemStack item = getItem(slot);
            out.println(player.name + " holds slot " + slot + ": " + (item == null ? Material.AIR : item.getType()));
            callEvent(new PlayerItemHeldEvent(player));
        }
    }

    private class StandInPlayer implements Player {

        private final String name;
        private final boolean op;
        private final UUID uuid = UUID.randomUUID();
        private final OwnInventory inventory = new OwnInventory(this);
        private InventoryView view = () -> inventory.title;

        StandInPlayer(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + strip(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission follows the op flag alone, while Bukkit also looks at each
            // permission's default and any attachments.
            return op;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            Chest chest = (Chest) inventory;
            out.println(name + " opens " + strip(chest.title));
            for (int i = 0; i < chest.items.length; i++) {
                ItemStack item = chest.items[i];
                if (item != null) {
                    String displayName = item.getItemMeta().getDisplayName();
                    out.println("  " + i + ": " + item.getType() + (displayName == null ? "" : " \"" + strip(displayName) + "\""));
                }
            }
            view = () -> chest.title;
            return view;
        }
    }
}
