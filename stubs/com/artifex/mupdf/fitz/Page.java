// Stand-in for MuPDF's Page: one page of a PDFBox document, its links and its text search.
package com.artifex.mupdf.fitz;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class Page {
	private final PDDocument pdf;
	private final int number;
	private final PDRectangle box;

	Page(PDDocument pdf, int number) {
		this.pdf = pdf;
		this.number = number;
		box = pdf.getPage(number).getCropBox();
	}

	// In page points with the origin at the top left, as the page is drawn.
	public Rect getBounds() {
		return new Rect(0, 0, box.getWidth(), box.getHeight());
	}

	// The page drawn at scale pixels a point, for the draw device.
	public BufferedImage render(float scale) {
		try {
			return new PDFRenderer(pdf).renderImage(number, scale);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Link[] getLinks() {
		List<Link> links = new ArrayList<>();
		try {
			PDPage page = pdf.getPage(number);
			for (PDAnnotation annotation : page.getAnnotations()) {
				if (!(annotation instanceof PDAnnotationLink))
					continue;
				PDAnnotationLink link = (PDAnnotationLink) annotation;
				PDRectangle r = link.getRectangle();
				Rect bounds = new Rect(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
						r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY());
				PDAction action = link.getAction();
				// Only URI actions and direct page destinations become links in this stub; MuPDF
				// also resolves named destinations, which are skipped here.
				PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
				if (action instanceof PDActionURI)
					links.add(new Link(bounds, ((PDActionURI) action).getURI(), -1));
				else if (dest instanceof PDPageDestination)
					links.add(new Link(bounds, null, ((PDPageDestination) dest).retrievePageNumber()));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return links.toArray(new Link[0]);
	}

	// One quad for each place where the needle stands in a word of the page, whatever its case.
	public Quad[] search(String needle) {
		String n = needle.toLowerCase();
		List<Quad> hits = new ArrayList<>();
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String text, List<TextPosition> positions) {
				String t = text.toLowerCase();
				for (int i = t.indexOf(n); i >= 0; i = t.indexOf(n, i + 1)) {
					TextPosition first = positions.get(i), last = positions.get(i + n.length() - 1);
					float x0 = first.getXDirAdj(), x1 = last.getXDirAdj() + last.getWidthDirAdj();
					float y1 = first.getYDirAdj(), y0 = y1 - first.getHeightDir();
					hits.add(new Quad(x0, y0, x1, y0, x0, y1, x1, y1));
				}
			}
		};
		stripper.setStartPage(number + 1);
		stripper.setEndPage(number + 1);
		try {
			stripper.getText(pdf);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return hits.toArray(new Quad[0]);
	}
}
