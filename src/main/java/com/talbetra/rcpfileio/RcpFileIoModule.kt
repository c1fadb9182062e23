package com.talbetra.rcpfileio

import android.net.Uri
import android.util.Base64

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Module Expo : ecriture en flux de fichiers dans le sandbox de l'app, et copies en flux
 * entre le sandbox et des URI de documents.
 */
class RcpFileIoModule : Module() {
    // Un flux d'ecriture ouvert par identifiant de transfert (au plus un par transfert).
    private val streams = ConcurrentHashMap<String, BufferedOutputStream>()

    private fun closeQuietly(id: String) {
        streams.remove(id)?.let { stream ->
            try {
                stream.close()
            } catch (_: Exception) {
            }
        }
    }

    /** Accepte un chemin brut ou une URI file://. */
    private fun toPath(uriOrPath: String): String {
        if (uriOrPath.startsWith("file://")) {
            val uri = Uri.parse(uriOrPath)
            return uri.path ?: uriOrPath.removePrefix("file://")
        }
        return uriOrPath
    }

    override fun definition() = ModuleDefinition {
        Name("RcpFileIo")

        // Ouvre (ou REOUVRE) le fichier de destination en ecriture, en le vidant. Un identifiant
        // encore ouvert est d'abord ferme proprement.
        Function("openWrite") { id: String, destinationUri: String ->
            closeQuietly(id)
            val file = File(toPath(destinationUri))
            file.parentFile?.mkdirs()
            // Opening with append=false truncates an existing file to zero bytes.
            streams[id] = BufferedOutputStream(FileOutputStream(file, false), 65536)
            file.absolutePath
        }

        // Reprise : rouvre en AJOUT un fichier partiel existant, dont la taille doit egaler la
        // taille attendue ; au moindre ecart, la reprise est refusee par une erreur.
        Function("openAppend") { id: String, destinationUri: String, expectedSize: Double ->
            closeQuietly(id)
            val file = File(toPath(destinationUri))
            // JS numbers arrive as Double; toLong drops any fraction, so 1048576.0 becomes
            // 1048576.
            val expected = expectedSize.toLong()
            if (!file.exists()) {
                throw IllegalStateException("Reprise impossible : fichier partiel absent.")
            }
            val actual = file.length()
            // Appending after a size mismatch would leave a gap or repeated bytes, so only an
            // exact match resumes.
            if (actual != expected) {
                throw IllegalStateException(
                    "Reprise refusée : le fichier partiel fait $actual octets, $expected attendus.",
                )
            }
            streams[id] = BufferedOutputStream(FileOutputStream(file, true), 65536)
            // Returns the resume offset, i.e. the bytes already on disk.
            actual.toDouble()
        }

        // Suspension : vide et ferme le flux sans supprimer le fichier partiel, sauf s'il est vide.
        // Renvoie la taille conservee.
        Function("suspendWrite") { id: String, destinationUri: String ->
            streams.remove(id)?.let { stream ->
                try {
                    // The id has already left the map, so appendBase64 for it throws until
                    // openAppend is called.
                    stream.use { it.flush() }
                } catch (_: Exception) {
                }
            }
            val file = File(toPath(destinationUri))
            val kept = if (file.exists()) file.length() else 0L
            // An empty partial is deleted, so a later openAppend fails with "absent" instead of
            // resuming at 0; this call still returns 0.
            if (kept <= 0L) {
                try { file.delete() } catch (_: Exception) {}
            }
            kept.toDouble()
        }

        // Ecrit un fragment Base64 decode dans le flux ouvert ; renvoie le nombre d'octets ecrits.
        Function("appendBase64") { id: String, chunkBase64: String ->
            val stream = streams[id] ?: throw IllegalStateException("Transfert inconnu (écriture) : $id")
            // Returns the decoded length, e.g. "AAAA" yields 3 bytes; they may stay in the 64 KiB
            // buffer until a flush or close.
            val bytes = Base64.decode(chunkBase64, Base64.DEFAULT)
            stream.write(bytes)
            bytes.size
        }

        // Vide les tampons et ferme le flux.
        Function("closeWrite") { id: String ->
            val stream = streams.remove(id) ?: throw IllegalStateException("Transfert inconnu (finalisation) : $id")
            // The id is already removed, so a second closeWrite throws even if this flush fails.
            stream.use { it.flush() }
            true
        }

        // Purge un transfert abandonne : ferme le flux et supprime le fichier partiel.
        Function("abortWrite") { id: String, destinationUri: String ->
            closeQuietly(id)
            try {
                // Returns the result of delete(), which is false when no file existed.
                File(toPath(destinationUri)).delete()
            } catch (_: Exception) {
                false
            }
        }

        // Copie un fichier du sandbox vers l'URI d'un document (storage access framework).
        // Flux borne (buffer 64 KiB) : memoire constante, quelle que soit la taille du fichier.
        Function("copyToUri") { sourcePath: String, destinationUri: String ->
            val context = appContext.reactContext ?: throw IllegalStateException("Contexte Android indisponible")
            val resolver = context.contentResolver ?: throw IllegalStateException("Contexte Android indisponible")
            val source = File(toPath(sourcePath))
            source.inputStream().use { input ->
                val output = resolver.openOutputStream(Uri.parse(destinationUri))
                    ?: throw IllegalStateException("Destination inaccessible : $destinationUri")
                output.buffered(65536).use { out ->
                    val buffer = ByteArray(65536)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        // read returns -1 at end of stream; 0 cannot occur with a non-empty
                        // buffer, so both end the loop.
                        if (read <= 0) break
                        out.write(buffer, 0, read)
                        total += read
                    }
                    out.flush()
                    total.toDouble()
                }
            }
        }

        // Copie inverse : copie le document d'une URI (storage access framework) vers un fichier
        // du sandbox. Flux borne (buffer 64 KiB) : memoire constante, quelle que soit la taille.
        // Au moindre echec, la destination partielle est supprimee.
        AsyncFunction("copyFromUri") { sourceUri: String, destinationUri: String ->
            val context = appContext.reactContext ?: throw IllegalStateException("Contexte Android indisponible")
            val resolver = context.contentResolver ?: throw IllegalStateException("Contexte Android indisponible")
            val destination = File(toPath(destinationUri))
            destination.parentFile?.mkdirs()
            val input = try {
                resolver.openInputStream(Uri.parse(sourceUri))
            } catch (error: Exception) {
                // An unreadable source throws before the destination is opened, so an existing
                // sandbox file is left intact.
                throw SourceSafIllisibleException(sourceUri, error)
            } ?: throw SourceSafIllisibleException(sourceUri, null)
            try {
                // The destination is truncated on open; from here any failure deletes it,
                // including a file that existed before the copy.
                input.use { source ->
                    BufferedOutputStream(FileOutputStream(destination, false), 65536).use { out ->
                        val buffer = ByteArray(65536)
                        var total = 0L
                        while (true) {
                            val read = source.read(buffer)
                            if (read <= 0) break
                            out.write(buffer, 0, read)
                            total += read
                        }
                        out.flush()
                        total.toDouble()
                    }
                }
            } catch (error: Exception) {
                try { destination.delete() } catch (_: Exception) {}
                throw CopieSafEchoueeException(destinationUri, error)
            }
        }

        // Toujours vrai une fois le module natif charge.
        Function("isAvailable") { true }
    }
}
