/*
 * Loads FXML views whose controllers come from the Spring context, with texts from the locale
 * resource bundle. show builds on load and wraps the view in an owned, window-modal, transparent
 * stage.
 */
package eu.ralvelin.rcp;

import io.vavr.control.Either;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SpringFXMLLoader {

	@Autowired
	private ApplicationContext springContext;

	public Parent load(String url) throws IOException {

		// Uses the default locale. If no bundle named locale exists, getBundle throws
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("locale");
		FXMLLoader loader = new FXMLLoader(getClass().getResource(url), bundle);

		// Controllers are created as Spring beans
		loader.setControllerFactory(springContext::getBean);

		return loader.load();
	}

	/**
	 * The stage is returned but not shown, so the caller must show it. A load IOException becomes
	 * a Left holding a message instead of being thrown.
	 */
	public Either<String, Stage> show(String location, Window owner) {
		try {
			Parent root = load(location);
			Stage dialogStage = new Stage(StageStyle.TRANSPARENT);

			dialogStage.initModality(Modality.WINDOW_MODAL);
			dialogStage.initOwner(owner);
			dialogStage.setScene(new Scene(root));

			JMetro jMetro = new JMetro(Style.LIGHT);

			jMetro.setParent(root);

			return Either.right(dialogStage);
		} catch (IOException ex) {
			return Either.left("Can not load " + location);
		}
	}
}
