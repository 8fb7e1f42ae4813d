/*
 * Builds and drives the game's menu screens. Static factories each wrap a MenuForm in a
 * MenuScreen, and most set a parent that the back key returns to. handleKey sends select presses
 * to handleCommand, applies left/right to the speed and mode selectors in GameState, and turns
 * page-link results from MenuForm.handleKey into new screens. handleCommand maps a command id to
 * state changes and a next screen, which it passes to KeyInput.engine.setScreen. Static fields
 * such as previewImage, dirty, tapCount and started carry over from one screen to the next, while
 * update and paint animate a sliding panel and badges whose state lives in KeyInput.
 */
package unnamed;

import portinglib.Framework;

/**
 * A screen holding one menu form. The opening flag decides whether update slides the panel in and
 * spawns badges, or slides the panel back out.
 */
public final class MenuScreen extends Utils {
   /**
    * The constructor leaves this null and every factory assigns it, so paint, handleKey and update
    * rely on a factory having built the screen.
    */
   public MenuForm menu;
   public boolean opening;
   public static boolean paused = false;
   /**
    * Indexed by gameState.speedLevel. Its four entries match the 0..3 range that optionsMenu and
    * handleKey keep.
    */
   public static int[] levelIcons = new int[]{25, 26, 27, 28};
   /**
    * Indexed by gameState.modeLevel, which handleKey keeps within 0..2.
    */
   public static int[] modeIcons = new int[]{29, 30, 31};
   /**
    * Indexed by gameState.sfxSetting, which case 34 flips between 0 and 1.
    */
   public static int[] toggleIcons = new int[]{52, 53};
   /**
    * Indexed by gameState.musicSetting, which case 35 cycles as 0, 1, 0.
    */
   public static int[] soundIcons = new int[]{52, 53};
   /**
    * The four row tables are indexed by a row index 0..8. The pages use rows 0-2, 3-5 and 6-8.
    */
   public static int[] rowImages = new int[]{80, 81, 82, 87, 88, 89, 94, 95, 96};
   public static int[] rowLabels = new int[]{83, 84, 85, 90, 91, 92, 97, 98, 99};
   /**
    * The image shown when gameState.rowOn[index] is non-zero. rowInactiveImages gives the image
    * used otherwise.
    */
   public static int[] rowActiveImages = new int[]{97, 101, 105, 98, 102, 106, 99, 103, 107};
   public static int[] rowInactiveImages = new int[]{96, 100, 104, 96, 100, 104, 96, 100, 104};
   /**
    * With cheats on, key 131072 cycles this as 1, 2, 3, 0, 1. Its value is passed as the second
    * addLabel argument on the cheat version of the 68/69 info pages.
    */
   public static int tapCount = 1;
   /**
    * Set by the first call to mainMenu. The tapCount key is ignored until then.
    */
   public static boolean started = false;
   /**
    * Shared by both sound toggles. A press on either one within 300 ms of the last press on either
    * is dropped.
    */
   public long lastTapTime = 0L;
   /**
    * Image id 77 plus the chosen language index. handleKey keeps it within 77..83, and each
    * constructor loads it.
    */
   public static int previewImage = 77;
   /**
    * Set by the sound toggles. On the next back key the game state is reset once and the flag is
    * cleared.
    */
   public static boolean dirty = false;

   /**
    * Returns KeyInput.engine.cachedMenu when one exists. Otherwise it builds a new main menu whose
    * commands depend on the demo and upsell flags.
    */
   public static MenuScreen mainMenu() {
      // Starts sound 0 only when nothing is playing and audio is not suspended.
      // Config.soundSupportLoop decides whether it loops.
      if (!Sound.isPlaying(0) && !Sound.isAnyPlaying() && !Framework.audioSuspended) {
         if (Config.soundSupportLoop) {
            Sound.setPlaying(0, true);
         } else {
            Sound.setPlaying(0, false);
         }
      }

      MenuScreen cachedMenu = KeyInput.engine.cachedMenu;
      started = true;
      if (cachedMenu == null) {
         cachedMenu = new MenuScreen(true);
         // Form capacity is 11 with demo or upsell and 8 without. A plain build adds 7, 9, 10, 12,
         // 13 and 14, which is six commands.
         if (Config.upsellEnabled || Config.demoEnabled) {
            cachedMenu.menu = new MenuForm(20, 50, 108, 93, 11, true);
         }

         if (!Config.upsellEnabled && !Config.demoEnabled) {
            cachedMenu.menu = new MenuForm(20, 50, 108, 93, 8, true);
         }

         // In demo builds the order is 200, 201, the optional 11, then 7. Other builds start with
         // 7, then the optional 11, then 9.
         if (Config.demoEnabled) {
            cachedMenu.menu.addCommand(200, 0, 20);
            cachedMenu.menu.addCommand(201, 0, 20);
         }

         if (!Config.demoEnabled) {
            cachedMenu.menu.addCommand(7, 0, 20);
         }

         if (Config.upsellEnabled) {
            cachedMenu.menu.addCommand(11, 0, 20);
         }

         if (Config.demoEnabled) {
            cachedMenu.menu.addCommand(7, 0, 20);
         }

         if (!Config.demoEnabled) {
            cachedMenu.menu.addCommand(9, 0, 20);
         }

         cachedMenu.menu.addCommand(10, 0, 20);
         cachedMenu.menu.addCommand(12, 0, 20);
         cachedMenu.menu.addCommand(13, 0, 20);
         cachedMenu.menu.addCommand(14, 0, 20);
         cachedMenu.menu.setSoftKeys(181, 182);
      }

      return cachedMenu;
   }

   /**
    * Builds the speed/mode selection screen. Its command 24 starts a Level from the chosen values.
    */
   private static MenuScreen optionsMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      GameState gameState = KeyInput.engine.gameState;
      // Clamps a stored speed above 3, so levelIcons[speedLevel] stays within its four entries.
      if (gameState.speedLevel > 3) {
         gameState.speedLevel = 3;
      }

      MenuScreen options = new MenuScreen(true);
      options.menu = new MenuForm(20, 50, 108, 93, 7, true);
      options.menu.addIcon(20, 3, 17);
      options.menu.addCommand(24, 0, 33);
      options.menu.addSpacer(5);
      // The two booleans enable the left and right arrows. For example, speedLevel 0 gives left
      // off and right on, and speedLevel 3 gives left on and right off.
      options.menu.addSelector(22, levelIcons[gameState.speedLevel], 17, gameState.speedLevel != 0, gameState.speedLevel != 3);
      options.menu.addSelector(23, modeIcons[gameState.modeLevel], 17, gameState.modeLevel != 0, gameState.modeLevel != 2);
      options.menu.addIcon(180, 1, 20);
      options.menu.finish();
      // Config.softkeyReversed swaps the two booleans passed to addToggle.
      if (Config.softkeyReversed) {
         options.menu.addToggle(181, 183, false, true);
      } else {
         options.menu.addToggle(181, 183, true, false);
      }

      options.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return options;
   }

   /**
    * Reuses KeyInput.engine.cachedSoundMenu when present, refreshing only the icons of items 34
    * and 35 from the current settings.
    */
   private static MenuScreen soundMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen existing = KeyInput.engine.cachedSoundMenu;
      GameState gameState = KeyInput.engine.gameState;
      MenuScreen result;
      if (existing != null) {
         existing.menu.getItem(34).setIcon(toggleIcons[gameState.sfxSetting]);
         existing.menu.getItem(35).setIcon(soundIcons[gameState.musicSetting]);
         result = existing;
      } else {
         result = new MenuScreen(true);
         result.menu = new MenuForm(20, 50, 108, 93, 7, true);
         result.menu.addIcon(32, 2, 17);
         result.menu.addSpacer(Canvas.scale(2));
         // With Config.noSound, the sfx toggle (command 34) is left out of a newly built form.
         if (!Config.noSound) {
            result.menu.addCommand(34, toggleIcons[gameState.sfxSetting], 17);
         }

         result.menu.addCommand(35, soundIcons[gameState.musicSetting], 17);
         result.menu.addCommand(36, 0, 17);
         result.menu.finish();
      }

      // Soft keys and parent are set on both the reused and the new form, so a cached menu returns
      // to the latest caller.
      result.menu.setSoftKeys(181, 183);
      result.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return result;
   }

   /**
    * Builds a paged text form. id is the title icon and also becomes Framework.currentFormId.
    * leftLink and rightLink are the page links. When compact is true the compact constructor is used
    * and the header icon and spacer are skipped.
    */
   public static MenuForm createInfoForm(int id, int textId, int leftLink, int rightLink, boolean compact) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuForm form;
      if (compact) {
         form = new MenuForm(54, 3, false);
      } else {
         form = new MenuForm(10, 50, 130, 140, 4, false);
         form.addIcon(54, 2, 17);
         form.addSpacer(5);
      }

      form.addIcon(id, 2, 17);
      form.addSpacer(2);
      // Pages 69 and 68 replace "%s" in their text with the app's version property. With cheats
      // on, they also append a fixed revision string and message 214.
      if (id != 69 && id != 68) {
         form.addLabel(Messages.get(textId), 1, 7, 20);
      } else {
         String text = format(Messages.get(textId), "%s", KeyInput.getAppProperty("MIDlet-Version"));
         if (Config.cheatsEnabled) {
            String withRevision = text.concat("\n\n$Name: FIREFIGHT_20091203-1822_J $\n\n");
            form.addLabel(withRevision.concat(Messages.get(214)), tapCount, 7, 20);
         } else {
            form.addLabel(text, 1, 7, 20);
         }
      }

      form.setSoftKeys(-1, 183);
      form.setPageLinks(leftLink, rightLink);
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      Framework.currentFormId = id;
      return form;
   }

   /**
    * Help screen shown after a language is picked. Command 3 and command 4 each start the game,
    * with different play mode and sound settings.
    */
   public static MenuScreen helpMenu() {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      KeyInput.menuDirty = true;
      MenuScreen help = new MenuScreen(false);
      help.menu = new MenuForm(1, 5, true);
      help.menu.addLabel(Messages.get(2), 3, 3, 17);
      help.menu.addCommand(3, 0, 17);
      help.menu.addCommand(4, 0, 17);
      help.menu.setSoftKeys(181, -1);
      help.menu.finish();
      // Parent is the screen itself, so the back key re-shows it instead of opening the exit
      // confirmation.
      help.parent = help;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return help;
   }

   /**
    * Lists one entry per language. Selecting one runs the -1..-7 branch of handleCommand.
    */
   public static MenuScreen languageMenu() {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen select = new MenuScreen(false);

      for(int i = 0; i < Levels.languageCodes.length; ++i) {
         // Loads a preview image for every language (77, 78, ...). handleCommand later unloads
         // them all and keeps only the chosen one.
         Canvas.loadImage(77 + i);
      }

      // Capacity is the language count plus two.
      select.menu = new MenuForm(192, Levels.languageCodes.length + 2, true);

      // language entries carry negative command ids: -1 for the first, -2 for the second, ...
      for(int i = 0; i < Levels.languageCodes.length; ++i) {
         select.menu.addTextCommand(Levels.languageNames[i], -(i + 1), 0, 17);
      }

      select.menu.setSoftKeys(181, -1);
      select.parent = select;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return select;
   }

   /**
    * First of six info pages with ids 56, 58, 60, 62, 64 and 69, linked in a ring. Each page's
    * left and right links name its neighbours, so 56 links to 69 and 58, and 69 links to 64 and
    * 56. handleKey maps the returned id back to the matching infoScreen method.
    */
   private static MenuScreen infoScreen1(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen info = new MenuScreen(false);
      // The page body is message 57. handleKey passes this.parent along, so back leaves the whole
      // ring to its opener.
      info.menu = createInfoForm(56, 57, 69, 58, false);
      info.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return info;
   }

   private static MenuScreen infoScreen2(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen info = new MenuScreen(false);
      // Message 59 between pages 56 and 60.
      info.menu = createInfoForm(58, 59, 56, 60, false);
      info.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return info;
   }

   private static MenuScreen infoScreen3(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen info = new MenuScreen(false);
      // Message 61 between pages 58 and 62.
      info.menu = createInfoForm(60, 61, 58, 62, false);
      info.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return info;
   }

   private static MenuScreen infoScreen4(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen info = new MenuScreen(false);
      // Message 63 between pages 60 and 64.
      info.menu = createInfoForm(62, 63, 60, 64, false);
      info.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return info;
   }

   private static MenuScreen infoScreen5(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen info = new MenuScreen(false);
      // Message 65 between pages 62 and 69.
      info.menu = createInfoForm(64, 65, 62, 69, false);
      info.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return info;
   }

   private static MenuScreen infoScreen6(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen info = new MenuScreen(false);
      // Page 69 gets the version text from createInfoForm and wraps back to 56.
      info.menu = createInfoForm(69, 70, 64, 56, false);
      info.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return info;
   }

   /**
    * Builds the screen with the current level number. Command 74 resumes at that level and command
    * 75 starts over.
    */
   private static MenuScreen careerMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      GameState gameState = KeyInput.engine.gameState;
      int extras = gameState.extras();
      MenuScreen done = new MenuScreen(true);
      // gameState.extras() enlarges the form and, when non-zero, adds a filler item.
      done.menu = new MenuForm(20, 50, 108, 93, 7 + extras, true);
      done.menu.addIcon(71, 2, 20);
      done.menu.addSpacer(5);
      // The display is one-based: currentLevel 0 replaces "%i" with 1.
      String text = formatInt(Messages.get(72), "%i", GameState.currentLevel + 1);
      done.menu.addText(text, 3, 20);
      done.menu.addIcon(73, 3, 20);
      if (extras != 0) {
         done.menu.addFiller(20, 1);
      }

      // The resume command 74 is offered only when Levels.isUnlocked(109) holds.
      if (Levels.isUnlocked(109)) {
         done.menu.addCommand(74, 0, 40);
      }

      done.menu.addCommand(75, 0, 40);
      done.menu.setSoftKeys(181, 183);
      done.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return done;
   }

   /**
    * Adds three form items for one row: icon, state image and label. This is why buildMenu counts
    * three slots per row.
    */
   private void addRow(int index, GameState gameState) {
      this.menu.addIcon(rowImages[index], 3, 20);
      this.menu.setImage(gameState.rowOn[index] != 0 ? rowActiveImages[index] : rowInactiveImages[index]);
      this.menu.addLabel(Messages.get(rowLabels[index]), 1, -1, 20);
   }

   /**
    * Builds a row page. A negative row argument leaves that row out.
    */
   private static MenuScreen buildMenu(Utils parent, int titleId, int row1, int row2, int row3, int leftKey, int rightKey) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      // each missing row frees three form slots
      int skipped = 3 * ((row1 >= 0 ? 0 : 1) + (row2 >= 0 ? 0 : 1) + (row3 >= 0 ? 0 : 1));
      GameState gameState = KeyInput.engine.gameState;
      MenuScreen menu = new MenuScreen(false);
      // With all three rows present, skipped is 0, giving 13 slots and filler up to 11. One
      // missing row gives 10 slots and filler up to 8.
      menu.menu = new MenuForm(15, 50, 125, 147, 13 - skipped, true);
      menu.menu.addIcon(76, 2, 17);
      menu.menu.addSpacer(3);
      menu.menu.addIcon(78, 3, 17);
      menu.menu.addIcon(titleId, 2, 17);
      menu.menu.addSpacer(3);
      if (row1 >= 0) {
         menu.addRow(row1, gameState);
      }

      if (row2 >= 0) {
         menu.addRow(row2, gameState);
      }

      if (row3 >= 0) {
         menu.addRow(row3, gameState);
      }

      menu.menu.addFillerRows(3, 11 - skipped, 5 * Canvas.scale(3));
      menu.menu.setSoftKeys(-1, 183);
      // Page links form a ring of four pages: 79, 86, 93, then the settings page 100.
      menu.menu.setPageLinks(leftKey, rightKey);
      menu.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return menu;
   }

   private MenuScreen pageMenu1(Utils parent) {
      // Rows 0-2. Links left to 100 and right to 86.
      return buildMenu(parent, 79, 0, 1, 2, 100, 86);
   }

   private MenuScreen pageMenu2(Utils parent) {
      // Rows 3-5. Links to 79 and 93.
      return buildMenu(parent, 86, 3, 4, 5, 79, 93);
   }

   private MenuScreen pageMenu3(Utils parent) {
      // Rows 6-8. Links to 86 and 100.
      return buildMenu(parent, 93, 6, 7, 8, 86, 100);
   }

   /**
    * The fourth page of the row ring, with the same header items and no rows. It links to 93 and
    * back to 79.
    */
   private static MenuScreen settingsMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen settings = new MenuScreen(false);
      settings.menu = new MenuForm(15, 50, 125, 147, 13, true);
      settings.menu.addIcon(76, 2, 17);
      settings.menu.addSpacer(3);
      settings.menu.addIcon(78, 3, 17);
      settings.menu.addIcon(100, 2, 17);
      settings.menu.addSpacer(3);
      settings.menu.setGap(5);
      settings.menu.setPageLinks(93, 79);
      settings.menu.setSoftKeys(-1, 185);
      settings.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return settings;
   }

   /**
    * Confirmation with focus on command 50. Command 49 clears value 109 and advances the game
    * state, then falls through to 50, which returns to the parent.
    */
   private static MenuScreen resetMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen score = new MenuScreen(true);
      score.menu = new MenuForm(20, 50, 108, 93, 6, true);
      score.menu.addIcon(37, 2, 17);
      score.menu.addSpacer(5);
      score.menu.addLabel(Messages.get(38), 1, -1, 17);
      score.menu.addSpacer(Canvas.scale(1));
      score.menu.addCommand(49, 0, 17);
      score.menu.addCommand(50, 0, 17);
      score.menu.setFocus(50);
      score.menu.setSoftKeys(181, 183);
      score.menu.finish();
      score.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return score;
   }

   /**
    * Confirmation with focus on command 47, which returns to the parent. Command 46 restarts from
    * level 0.
    */
   private static MenuScreen retryMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen retry = new MenuScreen(true);
      retry.menu = new MenuForm(20, 50, 108, 93, 6, true);
      retry.menu.addIcon(41, 2, 17);
      retry.menu.addSpacer(5);
      retry.menu.addLabel(Messages.get(44), 1, -1, 17);
      retry.menu.addSpacer(Canvas.scale(1));
      retry.menu.addCommand(46, 0, 17);
      retry.menu.addCommand(47, 0, 17);
      retry.menu.setFocus(47);
      retry.menu.setSoftKeys(181, 183);
      retry.menu.finish();
      retry.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return retry;
   }

   /**
    * Exit confirmation, also opened by the back key on a screen with no parent. Only screens wider
    * than 128 pixels use the opening animation.
    */
   private static MenuScreen confirmMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen confirm;
      if (PlatformRequest.getScreenWidth() > 128) {
         confirm = new MenuScreen(true);
      } else {
         confirm = new MenuScreen(false);
      }

      confirm.menu = new MenuForm(20, 50, 108, 93, 6, true);
      confirm.menu.addIcon(39, 2, 17);
      confirm.menu.addSpacer(5);
      confirm.menu.addLabel(Messages.get(42), 1, -1, 17);
      confirm.menu.addSpacer(Canvas.scale(1));
      // Command 45 ends the game, then falls through to 48, which returns to the parent. Focus
      // starts on 48.
      confirm.menu.addCommand(45, 0, 17);
      confirm.menu.addCommand(48, 0, 17);
      confirm.menu.setFocus(48);
      confirm.menu.setSoftKeys(181, 183);
      confirm.menu.finish();
      confirm.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return confirm;
   }

   /**
    * Command -105 opens Config.upsellUrl. Command 48 returns to the parent.
    */
   private static MenuScreen upsellMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen purchase = new MenuScreen(false);
      purchase.menu = new MenuForm(20, 50, 108, 93, 6, true);
      purchase.menu.addSpacer(5);
      purchase.menu.addLabel(Messages.get(213), 1, -1, 17);
      purchase.menu.addSpacer(Canvas.scale(1));
      purchase.menu.addTextCommand(Messages.get(45), -105, 0, 17);
      purchase.menu.addTextCommand(Messages.get(48), 48, 0, 17);
      purchase.menu.setSoftKeys(181, 183);
      purchase.menu.finish();
      purchase.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return purchase;
   }

   /**
    * Command -106 opens Config.demoUrl. Command 48 returns to the parent.
    */
   private static MenuScreen fullGameMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen exit = new MenuScreen(false);
      exit.menu = new MenuForm(20, 50, 108, 93, 6, true);
      exit.menu.addSpacer(5);
      exit.menu.addLabel(Messages.get(208), 1, -1, 17);
      exit.menu.addSpacer(Canvas.scale(1));
      exit.menu.addTextCommand(Messages.get(45), -106, 0, 17);
      exit.menu.addTextCommand(Messages.get(48), 48, 0, 17);
      exit.menu.setSoftKeys(181, 183);
      exit.menu.finish();
      exit.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return exit;
   }

   /**
    * Clears value 109 before building the form. Its empty-label button sends -106, which opens
    * Config.demoUrl.
    */
   public static MenuScreen aboutMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      Levels.setValue(109, null);
      MenuScreen about = new MenuScreen(false);
      about.menu = new MenuForm(20, 50, 108, 93, 6, true);
      about.menu.addSpacer(5);
      about.menu.addLabel(new StringBuffer().append(Messages.get(202)).append("\n\n").append(Messages.get(207)).toString(), 1, -1, 17);
      about.menu.addButton("", -106, 0, 17);
      about.menu.setSoftKeys(209, 211);
      about.menu.finish();
      about.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return about;
   }

   /**
    * Stores message 203 in Config.demoLimitText before showing it. The button sends -107, which in
    * demo builds opens careerMenu over a fresh main menu.
    */
   private static MenuScreen demoLimitMenu(Utils parent) {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      MenuScreen limit = new MenuScreen(false);
      limit.menu = new MenuForm(20, 50, 108, 93, 6, true);
      limit.menu.addSpacer(5);
      Config.demoLimitText = Messages.get(203);
      limit.menu.addLabel(new StringBuffer().append(Messages.get(201)).append("\n\n").append(Config.demoLimitText).toString(), 1, -1, 17);
      limit.menu.addButton("", -107, 0, 17);
      limit.menu.setSoftKeys(181, 183);
      limit.menu.finish();
      limit.parent = parent;
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return limit;
   }

   /**
    * Marks the menu dirty and preloads image 685 and sound 9. It returns a GameStart with a
    * splash, level 9, mode 0 and a StartAction listener.
    */
   public static GameStart startGame() {
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(true);
      }

      KeyInput.menuDirty = true;
      Canvas.loadImage(685);
      Sound.load(9);
      if (Config.idleThreshold > 0) {
         KeyInput.setBusy(false);
      }

      return (new GameStart(new SplashScreen(96, 685), 0)).withLevel(9).withMode(0).withListener(new StartAction());
   }

   /**
    * Every screen loads its shared artwork, including the current previewImage.
    */
   private MenuScreen(boolean isOpening) {
      this.menu = null;
      this.opening = isOpening;
      // menuHeight is inherited from Utils.
      this.menuHeight = 70;
      Canvas.loadImage(76);
      Canvas.loadImage(previewImage);
      Canvas.loadImage(135);
      Canvas.loadImage(85);
      Canvas.loadImage(86);
      Canvas.loadImage(313);
   }

   public final void onClose() {
   }

   /**
    * Three badge slots. A negative kind marks an empty slot, and kinds 0..5 select images
    * 154..159.
    */
   private static void drawBadges(Canvas canvas) {
      for(int i = 0; i < 3; ++i) {
         if (KeyInput.badgeKinds[i] >= 0) {
            canvas.drawImage(154 + KeyInput.badgeKinds[i], KeyInput.badgeX[i], 200, 3);
         }
      }

   }

   /**
    * Draws back to front: background, side panel offset by slideOffset, the image at panelY,
    * sprite, badges, language preview, then the form.
    */
   public final void paint(Canvas canvas) {
      drawBackground(canvas);
      drawPanel(canvas, 135, KeyInput.slideOffset, 177);
      canvas.drawImage(85, KeyInput.panelY, 200, 40);
      // Applies only on the language form with a positive orientation. The test is true when
      // orientation 1 meets a landscape screen, or another orientation meets a portrait one. For
      // example, orientation 2 on a 240x320 screen puts the sprite at (176, 272) instead of (155,
      // 200).
      if (192 == Framework.currentFormId && Framework.orientation > 0 && (1 == Framework.orientation) ^ PlatformRequest.getScreenWidth() <= PlatformRequest.getScreenHeight()) {
         drawSprite(canvas, PlatformRequest.getScreenWidth() - 64, 2, PlatformRequest.getScreenHeight() - 48);
         drawSpriteFrame(canvas, PlatformRequest.getScreenWidth() - 64, 2, PlatformRequest.getScreenHeight() - 48, 6, KeyInput.spriteFrame);
      } else {
         drawSprite(canvas, 155, 2, 200);
         drawSpriteFrame(canvas, 155, 2, 200, 6, KeyInput.spriteFrame);
      }

      drawBadges(canvas);
      canvas.drawImage(previewImage, PlatformRequest.getScreenWidth() >> 1, 2, 17);
      this.menu.paint(canvas);
      // Clears the redraw request once the frame has been painted.
      KeyInput.needsRedraw = false;
   }

   /**
    * Select keys act on the focused item's id. Other keys are checked in order: back, cheat tap,
    * selector arrows, language preview, then page links from the form.
    */
   public final void handleKey(int key) {
      if (isSelectKey(key)) {
         this.handleCommand(this.menu.currentIndex());
      } else {
         // Key 64 goes back to the parent, or to the exit confirmation when there is no parent. A
         // pending sound change first resets the game state.
         if (key == 64) {
            if (this.parent != null) {
               if (dirty) {
                  dirty = false;
                  KeyInput.engine.gameState.reset();
               }

               KeyInput.engine.setScreen(this.parent);
            } else {
               KeyInput.engine.setScreen(confirmMenu(this));
            }

            return;
         }

         if (Config.cheatsEnabled && started && key == 131072) {
            ++tapCount;
            if (tapCount > 3) {
               tapCount = 0;
            }

            return;
         }

         int currentIndex;
         GameState gameState = KeyInput.engine.gameState;
         if ((currentIndex = this.menu.currentIndex()) == 22) {
            // The guards keep speedLevel within 0..3 before the modulo. For example, right at 3
            // leaves it at 3, and left at 1 gives 0.
            if (isRight(key) && gameState.speedLevel < 3) {
               gameState.speedLevel = (gameState.speedLevel + 1) % 4;
            }

            if (isLeft(key) && gameState.speedLevel > 0) {
               gameState.speedLevel = (gameState.speedLevel - 1) % 4;
            }

            // Refreshes the selector's icon and arrow flags so they match the new level.
            this.menu.currentItem().setRange(levelIcons[gameState.speedLevel], gameState.speedLevel != 0, gameState.speedLevel != 3);
         } else if (currentIndex == 23) {
            if (isRight(key) && gameState.modeLevel < 2) {
               gameState.modeLevel = (gameState.modeLevel + 1) % 3;
            }

            if (isLeft(key) && gameState.modeLevel > 0) {
               gameState.modeLevel = (gameState.modeLevel - 1) % 3;
            }

            this.menu.currentItem().setRange(modeIcons[gameState.modeLevel], gameState.modeLevel != 0, gameState.modeLevel != 2);
         } else if (currentIndex >= -7 && currentIndex <= -1) {
            if (isDown(key) && previewImage < 83) {
               ++previewImage;
            } else if (isUp(key) && previewImage > 77) {
               --previewImage;
            }
         }

         // MenuForm.handleKey returns a page-link id when the key pages. Info ids open info pages,
         // and 79/86/93/100 open the row pages.
         switch(this.menu.handleKey(key)) {
         case 56:
            this.nextScreen = infoScreen1(this.parent);
            break;
         case 58:
            this.nextScreen = infoScreen2(this.parent);
            break;
         case 60:
            this.nextScreen = infoScreen3(this.parent);
            break;
         case 62:
            this.nextScreen = infoScreen4(this.parent);
            break;
         case 64:
            this.nextScreen = infoScreen5(this.parent);
            break;
         case 69:
            this.nextScreen = infoScreen6(this.parent);
            break;
         case 79:
            this.nextScreen = this.pageMenu1(this.parent);
            break;
         case 86:
            this.nextScreen = this.pageMenu2(this.parent);
            break;
         case 93:
            this.nextScreen = this.pageMenu3(this.parent);
            break;
         case 100:
            this.nextScreen = settingsMenu(this.parent);
         }

         if (this.nextScreen != null) {
            KeyInput.engine.setScreen(this.nextScreen);
         }

      }
   }

   /**
    * Runs the command id of the selected item. It sets nextScreen and hands it to the engine at
    * the end.
    */
   private void handleCommand(int command) {
      GameState gameState = KeyInput.engine.gameState;
      int i;
      switch(command) {
      // Reached from the demo-limit button, and only acts in demo builds.
      case -107:
         if (Config.demoEnabled) {
            this.nextScreen = careerMenu(mainMenu());
         }
         break;
      case -106:
         PlatformRequest.openUrl(Config.demoUrl);
         break;
      case -105:
         PlatformRequest.openUrl(Config.upsellUrl);
         break;
      case -7:
      case -6:
      case -5:
      case -4:
      case -3:
      case -2:
      case -1:
         // Unloads the current messages before Levels.select switches language.
         Messages.unload();
         // Language commands are -1..-7, so abs(command) - 1 is the language index. For
         // example, -3 selects languageCodes[2] and preview image 79. Commands below -7 are not
         // handled here, so at most seven languages can be picked.
         i = Math.abs(command) - 1;
         Levels.select(Levels.languageCodes[i]);

         // Every preview image loaded by languageMenu is released, then only the chosen one is
         // reloaded under previewImage.
         for(int j = 0; j < Levels.languageCodes.length; ++j) {
            Canvas.unloadImage(77 + j);
         }

         previewImage = 77 + i;
         Canvas.loadImage(previewImage);
         // With Config.noSound the help screen is skipped and the game starts at once.
         if (Config.noSound) {
            this.nextScreen = startGame();
         } else {
            this.nextScreen = helpMenu();
         }
         break;
      // Play mode 1 with sfx setting 1 turns both music and effects off. Three images are released
      // before the game starts.
      case 3:
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(true);
         }

         gameState.playMode = 1;
         gameState.sfxSetting = 1;
         Sound.setMusicEnabled(false);
         Sound.setSfxEnabled(false);
         Canvas.unloadImage(88);
         Canvas.unloadImage(84);
         Canvas.unloadImage(87);
         this.nextScreen = startGame();
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(false);
         }
         break;
      case 4:
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(true);
         }

         // Play mode 0 with sfx setting 0 leaves sound enabled.
         gameState.playMode = 0;
         gameState.sfxSetting = 0;
         this.nextScreen = startGame();
         Canvas.unloadImage(88);
         Canvas.unloadImage(84);
         Canvas.unloadImage(87);
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(false);
         }
         break;
      case 6:
         this.nextScreen = mainMenu();
         break;
      case 7:
      case 8:
         // Demo builds read the remaining plays from the first byte of record 4 when a limit is
         // set. At zero or below they show the about screen over a fresh main menu.
         if (Config.demoEnabled) {
            if (Config.demoPlayLimit > 0 && RecordStore.hasRecord(4)) {
               byte[] levelData = RecordStore.readRecord(4, 1);
               Config.unusedIntB = levelData[0];
            } else {
               Config.unusedIntB = Config.demoPlayLimit;
            }

            if (Config.demoPlayLimit > 0 && Config.unusedIntB <= 0) {
               this.nextScreen = aboutMenu(mainMenu());
            } else {
               this.nextScreen = optionsMenu(this);
            }
         } else {
            this.nextScreen = optionsMenu(this);
         }
         break;
      case 9:
         this.nextScreen = careerMenu(this);
         break;
      case 10:
         this.nextScreen = this.pageMenu1(this);
         break;
      case 11:
         if (Config.upsellEnabled) {
            this.nextScreen = upsellMenu(this);
         }
         break;
      case 12:
         this.nextScreen = soundMenu(this);
         break;
      case 13:
         this.nextScreen = infoScreen1(this);
         break;
      case 14:
         this.nextScreen = confirmMenu(this);
         break;
      case 24:
         // Clears images and the active level before the new Level is built, so the level starts
         // from an empty cache.
         gameState.reset();
         Canvas.clearImages();
         KeyInput.engine.activeLevel = null;
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(true);
         }

         Sound.stopAll();
         KeyInput.clearInput(0);
         Sound.stop(0);
         // The level is built from the current speed and mode, after all sound has stopped and input
         // is cleared.
         this.nextScreen = new Level(gameState.speedLevel, gameState.modeLevel);
         KeyInput.engine.inGame = true;
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(false);
         }
         break;
      case 34:
         dirty = true;
         // ignore repeated presses within 300 ms
         if (this.lastTapTime != 0L) {
            long tapGap = System.currentTimeMillis() - this.lastTapTime;
            this.lastTapTime = System.currentTimeMillis();
            if (tapGap < 300L) {
               return;
            }
         } else {
            this.lastTapTime = System.currentTimeMillis();
         }

         // Flips 0 and 1. For example, 0 becomes 1, which shows toggleIcons[1] and disables
         // effects because effects stay on only at setting 0.
         gameState.sfxSetting = 1 - gameState.sfxSetting;
         this.menu.currentItem().setIcon(toggleIcons[gameState.sfxSetting]);
         Sound.setLoop(0, Config.soundSupportLoop);
         Sound.setSfxEnabled(gameState.sfxSetting == 0);
         break;
      case 35:
         dirty = true;
         // ignore repeated presses within 300 ms
         if (this.lastTapTime != 0L) {
            long tapGap = System.currentTimeMillis() - this.lastTapTime;
            this.lastTapTime = System.currentTimeMillis();
            if (tapGap < 300L) {
               return;
            }
         } else {
            this.lastTapTime = System.currentTimeMillis();
         }

         // Cycles musicSetting between 0 and 1. Only the icon changes here.
         gameState.musicSetting = (gameState.musicSetting + 1) % 2;
         this.menu.currentItem().setIcon(soundIcons[gameState.musicSetting]);
         break;
      case 36:
         this.nextScreen = resetMenu(this);
         break;
      case 45:
         // Falls through into case 48 to return to the parent.
         KeyInput.engine.endGame();
      case 48:
         this.nextScreen = this.parent;
         break;
      // Restarts from the first level: a new GameScreen, wave 0, bonus 0, level 0 and a reset
      // state.
      case 46:
         Canvas.clearImages();
         KeyInput.engine.activeLevel = null;
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(true);
         }

         Sound.stopAll();
         KeyInput.clearInput(0);
         Sound.stop(0);
         this.nextScreen = new GameScreen(false, 0, true);
         KeyInput.engine.inGame = false;
         GameScreen.startWave = 0;
         gameState.bonus = 0;
         GameState.currentLevel = 0;
         gameState.reset();
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(false);
         }
         break;
      case 47:
         this.nextScreen = this.parent;
         break;
      case 49:
         // Falls through into case 50 to return to the parent.
         Levels.setValue(109, null);
         gameState.advance();
      case 50:
         this.nextScreen = this.parent;
         break;
      case 55:
      case 77:
         this.nextScreen = this.parent;
         break;
      // Resumes at the current level's wave and saves progress.
      case 74:
         Canvas.clearImages();
         KeyInput.engine.activeLevel = null;
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(true);
         }

         Sound.stopAll();
         KeyInput.clearInput(0);
         Sound.stop(0);
         this.nextScreen = new GameScreen(GameScreen.waveFor(GameState.currentLevel), GameState.currentLevel, false);
         gameState.saveProgress();
         KeyInput.engine.inGame = false;
         if (Config.idleThreshold > 0) {
            KeyInput.setBusy(false);
         }
         break;
      case 75:
         Canvas.clearImages();
         KeyInput.engine.activeLevel = null;
         // When value 109 is unlocked, asks via retryMenu. Otherwise restarts at level 0 straight
         // away, as case 46 does.
         if (Levels.isUnlocked(109)) {
            this.nextScreen = retryMenu(this);
         } else {
            if (Config.idleThreshold > 0) {
               KeyInput.setBusy(true);
            }

            Sound.stopAll();
            Sound.stop(0);
            this.nextScreen = new GameScreen(false, 0, true);
            GameScreen.startWave = 0;
            KeyInput.engine.inGame = false;
            gameState.bonus = 0;
            GameState.currentLevel = 0;
            gameState.reset();
            if (Config.idleThreshold > 0) {
               KeyInput.setBusy(false);
            }
         }
         break;
      case 200:
         if (Config.demoEnabled) {
            this.nextScreen = fullGameMenu(this);
         }
         break;
      case 201:
         if (Config.demoEnabled) {
            // Same remaining-play check as case 7. When plays remain, the demo-limit notice is
            // shown instead of the options.
            if (Config.demoPlayLimit > 0 && RecordStore.hasRecord(4)) {
               byte[] levelData = RecordStore.readRecord(4, 1);
               Config.unusedIntB = levelData[0];
            } else {
               Config.unusedIntB = Config.demoPlayLimit;
            }

            if (Config.demoPlayLimit > 0 && Config.unusedIntB <= 0) {
               this.nextScreen = aboutMenu(mainMenu());
            } else {
               this.nextScreen = demoLimitMenu(this);
            }
         }
      }

      if (this.nextScreen != null) {
         KeyInput.engine.setScreen(this.nextScreen);
      }

   }

   public final void update() {
      int currentIndex;
      // Marks navigation while focus is on the speed or mode selector.
      Navigation.navigating = (currentIndex = this.menu.currentIndex()) == 22 || currentIndex == 23;
      // With cheats on, holding that key combination on info page 69 sets KeyInput.specialKey.
      if (Config.cheatsEnabled && 69 == Framework.currentFormId && KeyInput.isKeyHeld(26705920)) {
         KeyInput.specialKey = true;
      }

      if (this.opening) {
         // slide the panel in towards y = 143, then retract the side panel
         if (KeyInput.panelY != 143) {
            // The speed drops by 3 each frame and is floored at 3 below the target. On overshoot,
            // speed becomes the negative distance, so the next step lands exactly. For example,
            // 140 with speed 6 gives 146 and speed -3, then 143 and speed 0.
            KeyInput.panelY += KeyInput.panelSpeed;
            KeyInput.panelSpeed -= 3;
            if (KeyInput.panelY < 143) {
               if (KeyInput.panelSpeed < 3) {
                  KeyInput.panelSpeed = 3;
               }
            } else {
               KeyInput.panelSpeed = 143 - KeyInput.panelY;
            }
         } else if (KeyInput.slideOffset != 0) {
            // Once the panel has arrived, the side panel retracts 20 pixels per frame down to 0.
            KeyInput.slideOffset -= 20;
            if (KeyInput.slideOffset < 0) {
               KeyInput.slideOffset = 0;
            }
         }

         // When random(20) returns 0, the first empty badge slot gets a random kind.
         if (random(20) == 0) {
            for(int i = 0; i < KeyInput.badgeKinds.length; ++i) {
               if (KeyInput.badgeKinds[i] < 0) {
                  KeyInput.badgeKinds[i] = random(6);
                  break;
               }
            }
         }
      } else if (KeyInput.slideOffset < 177) {
         // A closing screen first extends the side panel 20 pixels per frame up to 177, then
         // raises the panel.
         KeyInput.slideOffset += 20;
         if (KeyInput.slideOffset > 177) {
            KeyInput.slideOffset = 177;
         }
      } else if (KeyInput.panelY != 0) {
         // Speed grows by 3 per frame, capped at 30. At 0 the panel stops and speed resets to 30.
         // For example, 143 with speed 0 gives speed 3 and y 140.
         KeyInput.panelSpeed += 3;
         KeyInput.panelY -= KeyInput.panelSpeed;
         if (KeyInput.panelSpeed > 30) {
            KeyInput.panelSpeed = 30;
         }

         if (KeyInput.panelY < 0) {
            KeyInput.panelY = 0;
            KeyInput.panelSpeed = 30;
         }
      }

      for(int i = 0; i < KeyInput.badgeKinds.length; ++i) {
         if (KeyInput.badgeKinds[i] >= 0) {
            // Each active badge steps its kind through 0..5 and moves 5 pixels right. Past the
            // screen width plus 5, the slot is freed and its x returns to 0.
            KeyInput.badgeKinds[i] = (KeyInput.badgeKinds[i] + 1) % 6;
            KeyInput.badgeX[i] = KeyInput.badgeX[i] + 5;
            if (KeyInput.badgeX[i] > PlatformRequest.getScreenWidth() + 5) {
               KeyInput.badgeKinds[i] = -1;
               KeyInput.badgeX[i] = 0;
            }
         }
      }

   }
}
