package com.ge.lead;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
	//Puts every entry of the archive back under dir, making the folders; an entry that would land outside dir is refused
	public static void unzip(File archive, File dir) throws IOException
	{
		final Path root = dir.getCanonicalFile().toPath();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(archive))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				// Path.startsWith compares whole name elements, so a sibling such as dir2 does not
				// pass for dir. The canonical form resolves ".." and links first.
				if (!target.getCanonicalFile().toPath().startsWith(root)) {
					throw new IOException("Archive entry outside " + dir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// An archive need not list a folder before its files, so the parent is made
					// here too.
					target.getParentFile().mkdirs();
					Files.copy(zis, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	//Stores every file under dir, sub-folders included, by its path relative to dir
	public static void zip(File dir, File archive) throws IOException
	{
		final Path root = dir.toPath();
		final List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			// Only regular files are kept, so empty folders are not stored.
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive))) {
			for (Path file : files) {
				zos.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zos);
				zos.closeEntry();
			}
		}
	}
}
