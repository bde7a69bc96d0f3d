/*
 * Plain holder for a contact's name, phone number and id; each setter stores the value and returns
 * it.
 */
package it.android.mio.csbfake;

public class Contatti {
	private String nome = null;
	private String telefono = null;
	private Long id;
	

	public String setNome(String nome) {
		this.nome = nome;
		return this.nome;
	}
	
	public String getNome() {
        return nome;
    }

	public String setTelefono(String telefono) {
		this.telefono = telefono;
		return this.telefono;
	}
	
	public String getTelefono() {
        return telefono;
    }
	
	public Long setId(Long id) {
		this.id = id;
		return this.id;
	}

	public Long getId() {
        return id;
    }

}
