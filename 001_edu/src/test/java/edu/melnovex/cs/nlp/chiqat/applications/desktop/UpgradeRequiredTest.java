package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import static edu.melnovex.cs.nlp.chiqat.applications.desktop.DeskKit.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.Test;

/**
 * A stand-in that demands a newer client makes the program show "Upgrade Required" at start; the
 * program goes on once it is acknowledged.
 */
public class UpgradeRequiredTest
{
	@Test
	void UpgradeRequiredShownWhenServerDemandsNewerClient() throws Exception
	{
		// This stays set on the shared stub for the rest of the JVM.
		Server().minClientVersion = "0.4.0";
		// No wait here: the dialog appears before the main window is shown.
		Program p = StartProgram(false);
		WaitFor("Upgrade Required", () -> StageTitled("Upgrade Required") != null);
		DialogPane pane = OnFx(() -> (DialogPane) StageTitled("Upgrade Required").getScene().getRoot());
		assertEquals("Please upgrade to the latest version of ChiQat", OnFx(() -> pane.getContentText()));
		RunFx(() -> ((Button) pane.lookupButton(ButtonType.OK)).fire());
		WaitFor("main window", () -> p.m_PrimaryStage != null && p.m_PrimaryStage.isShowing());
	}
}
