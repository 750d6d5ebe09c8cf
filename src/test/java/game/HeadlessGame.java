package game;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet game.scene.STA in MicroEmulator's headless classes, as the emulator starts it, and reaches into
 * its classes (loaded by the MIDlet class loader) by reflection. Keys go through the current canvas.
 * One emulator keeps its in-memory record store across restarts of the MIDlet.
 */
public final class HeadlessGame {
   public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

   private final Common emulator;
   private MIDlet midlet;

   public HeadlessGame() throws Exception {
      Headless headless = new Headless();
      Field f = Headless.class.getDeclaredField("emulator");
      f.setAccessible(true);
      emulator = (Common) f.get(headless);
      List<String> args = new ArrayList<String>();
      args.add("--resizableDevice");
      args.add("240");
      args.add("320");
      args.add("--rms");
      args.add("memory");
      args.add("game.scene.STA");
      emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
   }

   /** Starts the MIDlet (again) and waits until it runs. */
   public HeadlessGame start() throws Exception {
      MIDlet old = midlet;
      emulator.initMIDlet(true);
      await(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != old, 5000);
      midlet = MIDletBridge.getCurrentMIDlet();
      await(() -> current() != null, 5000);
      return this;
   }

   /** Ends the game loop, as the game's own exit does. */
   public void stop() throws Exception {
      call("app.core.GameCanvas", "stop");
      Thread.sleep(300);
   }

   public Class<?> type(String name) throws Exception {
      return Class.forName(name, true, midlet.getClass().getClassLoader());
   }

   private Field field(String cls, String name) throws Exception {
      Field f = type(cls).getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   public Object get(String cls, String name) throws Exception {
      return field(cls, name).get(null);
   }

   public Object get(Object target, String name) throws Exception {
      for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }

   public int num(String cls, String name) throws Exception {
      return ((Number) get(cls, name)).intValue();
   }

   public void set(String cls, String name, Object value) throws Exception {
      field(cls, name).set(null, value);
   }

   public Object call(String cls, String name, Object... args) throws Exception {
      return invoke(cls, name, args);
   }

   public int screen() throws Exception {
      return num("game.scene.GameEngine", "currentScreen");
   }

   public Object current() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
   }

   /** Presses and releases a key, holding it for a few frames. */
   public void press(int key) throws Exception {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
      Thread.sleep(200);
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
      Thread.sleep(150);
   }

   /** Sets a field of an object of the game. */
   public void set(Object target, String name, Object value) throws Exception {
      for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
            return;
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }

   /**
    * Calls a method of the game, static when target is a class name, declared in its class or a superclass. It goes through a
    * method handle: after some calls, reflection's generated accessors cannot load in the MIDlet class loader.
    */
   public Object invoke(Object target, String name, Object... args) throws Exception {
      Class<?> start = target instanceof String ? type((String) target) : target.getClass();
      for (Class<?> c = start; c != null; c = c.getSuperclass()) {
         for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
               m.setAccessible(true);
               List<Object> all = new ArrayList<Object>();
               if (!(target instanceof String)) {
                  all.add(target);
               }
               all.addAll(Arrays.asList(args));
               try {
                  return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
               } catch (Throwable t) {
                  throw new Exception(t);
               }
            }
         }
      }
      throw new NoSuchMethodException(name);
   }

   /** Keeps a key down until release(); the game reads it as held. */
   public void hold(int key) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
   }

   public void release(int key) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
   }

   /** The RGB of a pixel of the last frame shown (240x320). */
   public int pixel(int x, int y) throws Exception {
      Field f = Common.class.getDeclaredField("emulatorContext");
      f.setAccessible(true);
      Object image = ((EmulatorContext) f.get(emulator)).getDisplayComponent().getDisplayImage();
      return ((BufferedImage) ((J2SEMutableImage) image).getImage()).getRGB(x, y) & 0xffffff;
   }

   public void pause() {
      MIDletBridge.getMIDletAccess(midlet).pauseApp();
   }

   public interface Check {
      boolean ok() throws Exception;
   }

   /** Waits until the check holds; fails after the timeout. */
   public static void await(Check check, long millis) throws Exception {
      long end = System.currentTimeMillis() + millis;
      while (!check.ok()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         Thread.sleep(50);
      }
   }

   /** From the start: answers the sound prompt yes, passes the title and waits for the main menu (state 20). */
   public HeadlessGame toMenu() throws Exception {
      awaitScreen(1);
      press(LEFT_SOFT);
      awaitScreen(2);
      await(() -> {
         press('5');
         return screen() == 10;
      }, 15000);
      await(() -> num("game.scene.MenuScreen2", "state") == 20, 5000);
      return this;
   }

   public void awaitScreen(int screen) throws Exception {
      await(() -> screen() == screen, 15000);
   }
}
